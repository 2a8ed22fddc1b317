/*
 * Runs a folder search from a text box and lists the matching folders; tapping a folder opens its
 * notes and closes this fragment. Submitting the box calls startSearchQuery, which runs
 * FoldersSearch on a new thread. The search listener moves each result onto the UI thread, updates
 * folders and searchQuery, and posts events on the app-wide EventBus. This fragment's own onEvent
 * receives those events and either shows the not-found frame with an empty list or hides the frame
 * and refreshes the adapter. Icepick saves the query and results across recreation, and onResume
 * reruns a saved non-empty query.
 */
package com.taldevo.nimbusnote.material.v3.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.material.v3.adapters.FoldersListAdapter;
import com.taldevo.nimbusnote.material.v3.interfaces.IContentManager;
import com.taldevo.nimbusnote.material.v3.interfaces.OnBackPressedImpl;
import com.taldevo.nimbusnote.material.v3.models.sdk.FolderOperator;
import com.taldevo.nimbusnote.material.v3.utils.KeyboardHelper;
import com.taldevo.nimbusnote.material.v3.utils.eventbus.NoFoldersFrameStateEvent;
import com.taldevo.nimbusnote.material.v3.utils.eventbus.SearchBoxTextChangedEvent;
import com.taldevo.nimbusnote.material.v3.utils.search_engines.folders.FoldersSearch;
import com.taldevo.nimbusnote.utils.list.GroupItem;

import de.greenrobot.event.EventBus;

import icepick.Icepick;
import icepick.Icicle;

import java.util.ArrayList;

public class SearchFoldersFragment extends Fragment implements OnBackPressedImpl{

    /**
     * Argument key read in onCreate, and only when Icepick restored no query.
     */
    private static final String SEARCH_QUERY_ARG = "SEARCH_QUERY";

    private Toolbar toolbar;
    private LinearLayout llNoNotesFoundFrame;
    private ListView listView;

    private FoldersListAdapter adapter;
    /**
     * Latest result list, saved by Icepick. The listener swaps in a new reference, but the adapter
     * sees it only when updateList runs on a HIDE event.
     */
    @Icicle
    ArrayList<GroupItem> folders;
    private FrameLayout flCancel;
    private EditText etSearchBox;

    private FoldersSearch foldersSearch;
    private EventBus eventBus;
    @Icicle
    String searchQuery;

    /**
     * Passes the starting query through fragment arguments so it survives recreation by the
     * framework.
     */
    public static SearchFoldersFragment newInstance(String searchQuery){
        SearchFoldersFragment searchFoldersFragment = new SearchFoldersFragment();
        Bundle args = new Bundle();
        args.putString(SEARCH_QUERY_ARG, searchQuery);
        searchFoldersFragment.setArguments(args);
        return searchFoldersFragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // State is restored before the argument is read, so a saved query takes precedence over
        // the one passed to newInstance.
        Icepick.restoreInstanceState(this, savedInstanceState);
        if (getArguments() != null && searchQuery == null) {
            searchQuery = getArguments().getString(SEARCH_QUERY_ARG);
        }
        eventBus = App.getEventBus();
        // Registration must happen before any search can post events. onStop unregisters and
        // onResume registers again, so events posted while the fragment is stopped are not
        // delivered to it.
        eventBus.register(this);
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }

        // Fills the box, puts the cursor at the end and repeats the search on every resume. Here
        // startSearch is called on the UI thread, not on a new thread as in startSearchQuery.
        if(searchQuery != null && !TextUtils.isEmpty(searchQuery)){
            etSearchBox.setText(searchQuery);
            etSearchBox.setSelection(searchQuery.length());
            foldersSearch.startSearch(searchQuery);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this);
        }
    }

    private void init(){
        onCreateInitFoldersSearch();
    }

    private void onCreateInitFoldersSearch(){
        // The search object and its listener are created once, in onCreate, and live as long as
        // the fragment.
        foldersSearch = new FoldersSearch(getActivity());
        foldersSearch.setOnSearchResultListener(new FoldersSearch.OnSearchResultListener() {
            @Override
            public void onSearchResultReceived(final ArrayList<GroupItem> foldersList) {
                final Activity activity = getActivity();
                // A result can arrive after the fragment has left its activity. It is dropped
                // then, because there is nothing to post the runnable on.
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("onSearchResultReceived", "searchQuery: " + searchQuery);
                        // Only the reference is stored here. The HIDE event below makes onEvent
                        // call updateList, which hands this list to the adapter.
                        folders = foldersList;
                        eventBus.post(new SearchBoxTextChangedEvent(searchQuery));
                        eventBus.post(new NoFoldersFrameStateEvent(NoFoldersFrameStateEvent.STATE.HIDE));
                    }
                });
            }

            @Override
            public void onSearchResultIsEmpty() {
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty result clears both the list and the query. NO_SEARCH_FOLDERS
                        // then shows the not-found frame and swaps in an empty adapter.
                        folders = null;
                        searchQuery = null;
                        eventBus.post(new SearchBoxTextChangedEvent(searchQuery));
                        eventBus.post(new NoFoldersFrameStateEvent(NoFoldersFrameStateEvent.STATE.NO_SEARCH_FOLDERS));
                    }
                });
            }

            @Override
            public void onSearchResultCancelled(String errorDetail) {
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On cancel only the query is cleared. The NO_SEARCH_FOLDERS handler still
                        // replaces the shown list with an empty one through cleanList.
                        searchQuery = null;
                        eventBus.post(new SearchBoxTextChangedEvent(searchQuery));
                        eventBus.post(new NoFoldersFrameStateEvent(NoFoldersFrameStateEvent.STATE.NO_SEARCH_FOLDERS));
                    }
                });
            }

            @Override
            public void onSearchStart() {

            }

            @Override
            public void onSearchFinish() {

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_search_folders_material, container, false);

        initUI(rootView);

        initListeners();

        return rootView;
    }

    private void initUI(View rootView) {

        toolbar = rootView.findViewById(R.id.toolbar);
        listView = rootView.findViewById(R.id.list_view);
        llNoNotesFoundFrame = rootView.findViewById(R.id.ll_no_notes_frame);
        flCancel = rootView.findViewById(R.id.fl_cancel_search);
        etSearchBox = toolbar.findViewById(R.id.et_search_box);
        // Pre-fills the box when a query came from the arguments or from saved state, with the
        // cursor placed after the last character.
        if(searchQuery != null && !searchQuery.isEmpty()) {
            etSearchBox.setText(searchQuery);
            etSearchBox.setSelection(searchQuery.length());
        }
        etSearchBox.requestFocus();
    }

    private void initListeners(){

        etSearchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // The trimmed text is stored before searching, so onResume sees the same value.
                // Blank input, for example "   ", becomes "", and both startSearchQuery and
                // onResume skip it.
                searchQuery = v.getText().toString().trim();
                startSearchQuery(searchQuery);
                return true;
            }
        });

        flCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSearchFragment();
            }
        });
    }

    /**
     * Handed to every adapter that updateList and cleanList create. A tap hides the keyboard,
     * opens the folder by its global id, and then removes this fragment.
     */
    private FoldersListAdapter.OnFolderListClickListener clickListener = new FoldersListAdapter.OnFolderListClickListener() {
        @Override
        public void onClick(GroupItem item) {

            KeyboardHelper.hide(getActivity(), etSearchBox);

            FolderOperator.openFolderNotesList(getActivity(), item.getGroupFolder().getGlobalId());
            closeSearchFragment();
        }

        @Override
        public void onLongClick(GroupItem item) {

        }
    };

    /**
     * The parameter shadows the field. Each non-blank query starts its own thread, and results
     * come back only through the listener set in onCreateInitFoldersSearch.
     */
    private void startSearchQuery(final String searchQuery){
        if(searchQuery != null && !TextUtils.isEmpty(searchQuery)){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    foldersSearch.startSearch(searchQuery);
                }
            }).start();
        }
    }

    private void closeSearchFragment(){
        KeyboardHelper.hide(getActivity(), etSearchBox);
        ((IContentManager)getActivity()).removeForegroundContent(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initToolbar();
        updateList();
        KeyboardHelper.show(getActivity());
    }

    private void initToolbar(){
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSearchFragment();
            }
        });

        // The navigation icon, the close menu item, the cancel frame and back all end in
        // closeSearchFragment.
        toolbar.inflateMenu(R.menu.menu_search);
        MenuItem mi = toolbar.getMenu().findItem(R.id.menu_close);
        mi.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                closeSearchFragment();
                return true;
            }
        });
    }

    /**
     * The first call creates the adapter, turning null folders into an empty list so the adapter
     * never gets null. Later calls push the current folders into the existing adapter and redraw.
     */
    private void updateList(){
        if(adapter == null){
            if(folders == null) {
                folders = new ArrayList<>();
            }
            adapter = new FoldersListAdapter(getActivity(), folders, clickListener);
            listView.setAdapter(adapter);
        } else{
            adapter.setGroupItems(folders);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds a new empty list and a new adapter instead of clearing the old ones. Later updateList
     * calls reuse this adapter.
     */
    private void cleanList(){
        folders = new ArrayList<>();
        adapter = new FoldersListAdapter(getActivity(), folders, clickListener);
        listView.setAdapter(adapter);
    }

    private void showNoNotesFrame(String text) {
        TextView tvText = llNoNotesFoundFrame.findViewById(R.id.text_no_notes_frame);
        tvText.setText(text);
        llNoNotesFoundFrame.setVisibility(View.VISIBLE);
    }

    private void hideNoNotesFrame() {
        // INVISIBLE keeps the frame's space in the layout, which GONE would not.
        llNoNotesFoundFrame.setVisibility(View.INVISIBLE);
    }

    /**
     * Both posts in this class happen inside runOnUiThread, so the handler runs on the UI thread.
     * States other than the two below are ignored.
     */
    public void onEvent(NoFoldersFrameStateEvent event) {
        switch (event.getState()) {
            case NO_SEARCH_FOLDERS: {
                showNoNotesFrame(getActivity().getString(R.string.text_not_found));
                cleanList();
                break;
            }
            case HIDE: {
                hideNoNotesFrame();
                updateList();
                break;
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        closeSearchFragment();
        return false;
    }
}
