/*
 * Shows a settings screen listing eight quick note widget actions, each with a themed icon, a
 * label and a checkbox whose state is kept in app preferences under a fixed key. onCreate builds
 * the item list from stored booleans and counts how many start checked. onCreateView finds the
 * toolbar and list view, and onActivityCreated sets up the toolbar and binds the adapter, so both
 * the items and the views must exist by then. A checkbox change updates the item, refreshes the
 * list and writes the new value back to preferences. Each pause posts an UpdateWidget event on the
 * app event bus.
 */
package com.taldevo.nimbusnote.material.v3.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.adapters.QuickNoteWidgetListAdapter;
import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.beans.QuickNoteWidgetListItem;
import co.lorretia.core.utils.ThemeUtils;
import com.taldevo.nimbusnote.material.v3.utils.eventbus.UpdateWidget;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class QuickNoteWidgetSettingsFragment extends Fragment {

    private Toolbar toolbar;
    private ListView listView;
    private List<QuickNoteWidgetListItem> listItems;
    private EventBus eventBus;
    private QuickNoteWidgetListAdapter adapter;
    /**
     * Number of items checked when the list was built, passed once to the adapter; the checkbox
     * listener does not change it. With no stored values the defaults give 6, since six items
     * default to true and two to false.
     */
    private int checkedItems;

    /**
     * Icon resources in item order: position i is the icon for the item with id i, and for the key
     * saveCheckboxState picks for index i. The two arrays, the list and the switch must therefore
     * stay in the same order.
     */
    int[] lightIcons = new int[] {
            R.drawable.ic_text_ligth_24px,
            R.drawable.ic_todo_light_24px,
            R.drawable.ic_camera_light_24px,
            R.drawable.ic_audio_light_24px,
            R.drawable.ic_video_light_24px,
            R.drawable.ic_brush_light_24px,
            R.drawable.ic_time_light_24px,
            R.drawable.ic_place_light_24px
    };
    int[] darkIcons = new int[] {
            R.drawable.ic_text_dark_24px,
            R.drawable.ic_todo_dark_24px,
            R.drawable.ic_camera_dark_24px,
            R.drawable.ic_audio_dark_24px,
            R.drawable.ic_video_dark_24px,
            R.drawable.ic_brush_24px,
            R.drawable.ic_time_dark_24px,
            R.drawable.ic_place_dark_24px
    };

    /**
     * Creates the fragment with no arguments; all of its state comes from preferences in onCreate.
     */
    public static QuickNoteWidgetSettingsFragment newInstance(){
        QuickNoteWidgetSettingsFragment fragment = new QuickNoteWidgetSettingsFragment();
        return fragment;
    }
    public QuickNoteWidgetSettingsFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Taken here, before onCreate, so that onPause can post to it.
        eventBus = App.getEventBus();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after onAttach, which matters because building the labels calls getActivity().
        fillListItems();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_quick_note_widget_settings_material, null, false);
        initUI(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needs the toolbar and list view found in onCreateView and the items built in onCreate.
        initActionBar();
        updateListView();
    }

    private void initActionBar() {

        toolbar.setTitle(getString(R.string.text_quick_note_widget));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_light_24px);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back navigation closes the whole host activity, not just this fragment.
                getActivity().finish();
            }
        });
    }

    /**
     * update list items
     */
    private void updateListView(){
        // The first call, from onActivityCreated, creates and binds the adapter. Later calls from
        // the checkbox listener only ask it to redraw, since the item was already changed in
        // place.
        if(adapter == null) {
            adapter = new QuickNoteWidgetListAdapter(getActivity(), checkedItems, listItems, onCheckboxStateListener);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void initUI(View rootView){
        toolbar = rootView.findViewById(R.id.toolbar);
        listView = rootView.findViewById(R.id.list_view);

    }

    /**
     * fill default list items
     */
    private List<QuickNoteWidgetListItem> fillListItems(){
        // light icons on a dark theme, dark icons otherwise
        int[] icons;
        // For example, on a dark theme the light set is chosen, so icons[2] is the light camera
        // icon.
        if(ThemeUtils.isDarkTheme()){
            icons = lightIcons;
        } else {
            icons = darkIcons;
        }

        listItems = new ArrayList<>();
        listItems.add(new QuickNoteWidgetListItem(0, icons[0], getActivity().getString(R.string.text_text_widget_item), getQNWidgetItemStateFromPreferences("quick_note_widget_item_text",true)));
        listItems.add(new QuickNoteWidgetListItem(1, icons[1], getActivity().getString(R.string.text_todo_widget_item), getQNWidgetItemStateFromPreferences("quick_note_widget_item_todo",true)));
        listItems.add(new QuickNoteWidgetListItem(2, icons[2], getActivity().getString(R.string.text_photo_widget_item), getQNWidgetItemStateFromPreferences("quick_note_widget_item_camera",true)));
        listItems.add(new QuickNoteWidgetListItem(3, icons[3], getActivity().getString(R.string.text_audio_widget_item), getQNWidgetItemStateFromPreferences("quick_note_widget_item_audio",true)));        listItems.add(new QuickNoteWidgetListItem(4, icons[4], getActivity().getString(R.string.text_video_widget_item), getQNWidgetItemStateFromPreferences("quick_note_widget_item_video",true)));
        listItems.add(new QuickNoteWidgetListItem(5, icons[5], getActivity().getString(R.string.text_painter_widget_item), getQNWidgetItemStateFromPreferences("quick_note_widget_item_painter",true)));
        // Both reminder items default to unchecked; the other six default to checked.
        listItems.add(new QuickNoteWidgetListItem(6, icons[6], getActivity().getString(R.string.text_time_reminder_widget_item), getQNWidgetItemStateFromPreferences("quick_note_widget_item_time_reminder",false)));
        listItems.add(new QuickNoteWidgetListItem(7, icons[7], getActivity().getString(R.string.text_place_reminder_widget_item), getQNWidgetItemStateFromPreferences("quick_note_widget_item_place_reminder",false)));

        return listItems;
    }

    private boolean getQNWidgetItemStateFromPreferences(String key, boolean initValue){
        boolean isCkecked = App.getAppPreferences().getBoolean(key, initValue);
        // Adds one for each item that reads as checked, so after the eight calls in fillListItems
        // the field holds the count of checked items.
        checkedItems+=(isCkecked)? 1 : 0;
        return App.getAppPreferences().getBoolean(key, initValue);
    }

    private QuickNoteWidgetListAdapter.OnCheckboxStateListener onCheckboxStateListener = new QuickNoteWidgetListAdapter.OnCheckboxStateListener() {
        @Override
        public void checkboxStateChanged(int index, boolean state) {
            // index comes from the adapter and is used as a position in listItems; the same index
            // picks the preference key in saveCheckboxState.
            listItems.get(index).setCheckboxState(state);
            updateListView();
            // Saved after the list refresh; the new value reaches preferences only through this
            // call.
            saveCheckboxState(index, state);
        }
    };

    /**
     * Save checkbox state
     */
    private void saveCheckboxState(int index, boolean value){
        String key = "";
        // Maps a list position back to the same key that fillListItems read for it, so index 3
        // writes the audio key and index 6 the time reminder key.
        switch (index){
            case 0 : {
                key = "quick_note_widget_item_text";
                break;
            }
            case 1 : {
                key = "quick_note_widget_item_todo";
                break;
            }
            case 2 : {
                key = "quick_note_widget_item_camera";
                break;
            }
            case 3: {
                key = "quick_note_widget_item_audio";
                break;
            }
            case 4: {
                key = "quick_note_widget_item_video";
                break;
            }
            case 5: {
                key = "quick_note_widget_item_painter";
                break;
            }
            case 6: {
                key = "quick_note_widget_item_time_reminder";
                break;
            }
            case 7: {
                key = "quick_note_widget_item_place_reminder";
                break;
            }
        }
        putQNWidgetItemStateInPreferences(key, value);
    }

    private void putQNWidgetItemStateInPreferences(String key, boolean value){
        // Every checkbox change in this class is stored through this single write.
        App.getAppPreferences().putBoolean(key, value);
    }

    @Override
    public void onPause() {
        // After calling through, the event is posted on every pause, whether or not any checkbox
        // changed, using the bus taken in onAttach.
        super.onPause();
        //update Quick Note Widget
        eventBus.post(new UpdateWidget());
    }
}
