/*
 * Shows a list of details about one note, picked by a global id passed in the fragment arguments,
 * and lets some rows start actions. onCreate reads the id and builds the adapter, initUI connects
 * the list to the adapter and click listener, and loadContentData asks the presenter for rows,
 * which come back through onListDataLoaded. Tapped rows are routed by id to a path toast, a
 * date-time picker, opening the URL or a read-only toggle, each handing the work to the presenter.
 * When the presenter reports unsaved changes, back saves first, and the screen closes with
 * RESULT_OK once onNoteUpdated fires.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.note_info;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.bvblogic.nimbusnote.R;
import com.github.jjobes.slidedatetimepicker.SlideDateTimeListener;
import com.github.jjobes.slidedatetimepicker.SlideDateTimePicker;
import com.taldevo.nimbusnote.material.v3.utils.ThemeUtils;
import com.taldevo.nimbusnote.material.v4.adapters.SelectableRecyclerAdapter;
import com.taldevo.nimbusnote.material.v4.adapters.settings.SettingsListAdapter;
import com.taldevo.nimbusnote.material.v4.ui.fragments.BaseFragment;
import com.taldevo.nimbusnote.material.v4.ui.fragments.manager.OpenFragmentManager;
import com.taldevo.nimbusnote.material.v4.ui.views.ToolbarLayoutView;
import com.taldevo.nimbusnote.utils.DateTime;
import com.taldevo.nimbusnote.utils.SettingListItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NoteInfoFragment extends BaseFragment<NoteInfoView, NoteinfoPresenter> implements NoteInfoView {
    /**
     * Set only from the fragment arguments in getExtrasFromIntent; the presenter reads it through
     * getCurrentNoteId to find which note to load and update.
     */
    private String noteGlobalId;

    private RecyclerView recyclerView;
    private SettingsListAdapter adapter;
    private ToolbarLayoutView toolbar;

    /**
     * Stores the id under the same "note_global_id" key that getExtrasFromIntent reads, so the two
     * keys must stay in step.
     */
    public static NoteInfoFragment newInstance(String noteGlobalId){
        NoteInfoFragment fragment = new NoteInfoFragment();
        Bundle data = new Bundle();
        data.putString("note_global_id", noteGlobalId);
        fragment.setArguments(data);
        return fragment;
    }


    @Override
    public NoteinfoPresenter createPresenter() {
        return new NoteInfoPresenterImpl();
    }

    /**
     * Puts the id on the given intent under the same key used for the fragment arguments and
     * returns that same intent, so calls can be chained.
     */
    public static Intent addExtrasToBaseIntent(Intent intent, String noteGlobalId){
        intent.putExtra("note_global_id", noteGlobalId);
        return intent;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no note id there is nothing to show, so the screen backs out. The view is still
        // built afterwards, so the adapter initUI depends on is created either way.
        if (!getExtrasFromIntent()) {
            getActivity().onBackPressed();
        }
        adapter = new SettingsListAdapter(getContext());
    }

    /**
     * The field is only overwritten when arguments exist; the result is false when the arguments
     * or the key are missing.
     */
    private boolean getExtrasFromIntent() {
        if (getArguments() != null){
            noteGlobalId = getArguments().getString("note_global_id");
        }
        return noteGlobalId != null;
    }

    /**
     * Ids that match no case, such as the plain rows built with id 0, leave the switch untouched;
     * long presses do nothing for any row.
     */
    private SelectableRecyclerAdapter.OnClickListener<SettingListItem> onClickListener = new SelectableRecyclerAdapter.OnClickListener<SettingListItem>() {
        @Override
        public void onItemClickListener(SettingListItem item) {
            switch (item.getId()) {
                case SHOW_FULL_PARENT_PATH:
                    // The path segments travel on the row itself, attached by the presenter when
                    // it built the list.
                    showFullParentFolderPath(item.getSubTextArray());
                    break;
                case CHANGE_ADDED_DATE:
                    showEditAddedDateDialog();
                    break;
                case OPEN_URL:
                    openURL();
                    break;
                case CHANGE_EDITNOTE_MODE:
                    changeEditnoteMode();
                    break;
            }
        }

        @Override
        public void onItemLongClickListener(SettingListItem item) {
        }
    };

    @Override
    public void initUI(View view) {
        toolbar = ((ToolbarLayoutView) view.findViewById(R.id.toolbar_note_info));
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter.setOnClickListener(onClickListener);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected boolean isNeedRetainInstance() {
        return true;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.v4_fragment_note_info;
    }

    @Override
    public void loadToolbarsData() {
        super.loadToolbarsData();

        toolbar.setTitle(R.string.text_note_information_note_info_activity);
        toolbar.setNavigation(R.drawable.ic_arrow_back_light_24px, () -> getActivity().onBackPressed());
    }

    @Override
    public void loadContentData() {
        super.loadContentData();
        // Rows arrive later in onListDataLoaded, once the presenter's background load finishes.
        getPresenter().loadList();
    }

    @Override
    public boolean isUiBlockedForUpdates() {
        return false;
    }

    @Override
    public void onListDataLoaded(List<SettingListItem> items) {
        // Each load replaces the whole list, so a reload after an edit shows the updated values.
        adapter.setItems(items);
    }

    @Override
    public String getCurrentNoteId() {
        return noteGlobalId;
    }

    @Override
    public void onNoteUpdated() {
        // The result is set before leaving so the caller can tell the note was saved; this runs
        // after updateNote's background write completes.
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().onBackPressed();
    }

    //******************************************************************************************************************
    //                                                      Actions
    //******************************************************************************************************************

    public void showEditAddedDateDialog() {
        // The picker opens on the note's stored added date in milliseconds and follows the app's
        // 24-hour setting and dark or light theme.
        new SlideDateTimePicker.Builder(getSupportFragmentManager())
                .setInitialDate(new Date(getPresenter().getNoteAddedDateInMillis()))
                .setIs24HourTime(DateTime.is24HourTimeFormat())
                .setTheme(ThemeUtils.isDarkTheme() ? SlideDateTimePicker.HOLO_DARK : SlideDateTimePicker.HOLO_LIGHT)
                .setListener(new SlideDateTimeListener() {
                    @Override
                    public void onDateTimeSet(Date date) {
                        // The presenter ignores an unchanged value; otherwise it saves the new
                        // date and reloads the list.
                        getPresenter().updateAddedDate(date.getTime());
                    }
                })
                .build()
                .show();
    }

    public void showFullParentFolderPath(ArrayList<String> array){
        // The presenter prefixes each segment with a slash, so ["Work", "2024"] is shown as
        // "/Work/2024".
        Toast.makeText(getContext(), getPresenter().getFullParentPathFromParentsArray(array), Toast.LENGTH_LONG).show();
    }

    public void openURL(){
        // The URL is read from the stored note at tap time; only a note with a non-blank URL has a
        // row with this action.
        OpenFragmentManager.openUrlInWebBrowser(this, getPresenter().getNoteUrl());
    }

    public void changeEditnoteMode() {
        // The presenter writes the change in the background and marks the note changed, so leaving
        // the screen later triggers a save.
        getPresenter().invertEditnoteMode();
    }

    @Override
    public boolean onBackPressed() {
        // Unsaved changes are saved first and the back press is consumed. onNoteUpdated closes the
        // screen once the save completes. Before the view exists there is no presenter and nothing
        // to save.
        if (getPresenter() != null && getPresenter().isNoteChanged()) {
            getPresenter().updateNote();
            return true;
        }
        return super.onBackPressed();
    }
}
