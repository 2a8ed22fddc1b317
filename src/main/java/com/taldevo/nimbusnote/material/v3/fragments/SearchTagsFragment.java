/*
 * Lets the user search tags and open the notes list of the chosen tag. A starting query can come
 * in through the newInstance arguments; onResume writes the current query into the search box and
 * runs it, and the IME action starts later searches on a new thread. TagsSearch callbacks switch
 * to the UI thread, update tags and searchQuery, and post a SearchBoxTextChangedEvent with the
 * query plus a NoTagsFrameStateEvent, which onEvent turns into an adapter refresh or the not-found
 * frame. Icepick keeps tags and searchQuery across recreation, and every close path hides the
 * keyboard before asking the host IContentManager to remove the fragment.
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
import com.taldevo.nimbusnote.material.v3.adapters.TagsListAdapter;
import com.taldevo.nimbusnote.material.v3.interfaces.IContentManager;
import com.taldevo.nimbusnote.material.v3.interfaces.OnBackPressedImpl;
import com.taldevo.nimbusnote.material.v3.models.sdk.TagOperator;
import com.taldevo.nimbusnote.material.v3.utils.KeyboardHelper;
import com.taldevo.nimbusnote.material.v3.utils.eventbus.NoTagsFrameStateEvent;
import com.taldevo.nimbusnote.material.v3.utils.eventbus.SearchBoxTextChangedEvent;
import com.taldevo.nimbusnote.material.v3.utils.search_engines.tags.TagsSearch;
import com.taldevo.nimbusnote.utils.TagListItem;

import de.greenrobot.event.EventBus;

import icepick.Icepick;
import icepick.Icicle;

import java.util.ArrayList;

public class SearchTagsFragment extends Fragment implements OnBackPressedImpl {

    /**
     * Bundle key under which newInstance stores the starting query that onCreate reads.
     */
    private static final String SEARCH_ARG = "search_arg";
    // ui components
    private Toolbar toolbar;
    private ListView listView;
    private LinearLayout llNoNotesFoundFrame;
    private FrameLayout flCancel;
    private EditText etSearchBox;


    /**
     * Icepick-saved tag results that back the adapter; an empty result sets it to null until
     * cleanList or updateList puts a list in its place.
     */
    @Icicle
    ArrayList<TagListItem> tags;
    // search engine
    private TagsSearch tagsSearch;
    private TagsListAdapter adapter;

    /**
     * Icepick-saved query. It is set from the arguments or the IME action, cleared when a search
     * is empty or cancelled, and run again on each resume while it is non-empty.
     */
    @Icicle
    String searchQuery;
    private EventBus eventBus;

    /**
     * A null query is stored as it is and simply means that no search starts on resume.
     */
    public static SearchTagsFragment newInstance(String searchQuery) {
        SearchTagsFragment searchTagsFragment = new SearchTagsFragment();
        Bundle bundle = new Bundle();
        bundle.putString(SEARCH_ARG, searchQuery);
        searchTagsFragment.setArguments(bundle);
        return searchTagsFragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores tags and searchQuery before the argument check below, which only applies when
        // there was nothing to restore.
        Icepick.restoreInstanceState(this, savedInstanceState);
        eventBus = App.getEventBus();
        // Registered before any search can run, so the callbacks' frame-state events reach
        // onEvent.
        eventBus.register(this);
        Log.d("SearchTagsFragment", "onCreate");
        init();
        // Read only on first creation, so a restored query is kept when the fragment is recreated.
        if (savedInstanceState == null && getArguments() != null) {
            searchQuery = getArguments().getString(SEARCH_ARG);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onStop unregisters, so a fragment returning from the stopped state registers again here;
        // the check skips a second registration after onCreate.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
        // Runs on every resume, not only the first, so coming back to the fragment repeats the
        // last query. The box has no TextWatcher, so setText starts nothing by itself, and
        // startSearch is called directly here rather than on a new thread as in startSearchQuery.
        if (searchQuery != null && !TextUtils.isEmpty(searchQuery)) {
            etSearchBox.setText(searchQuery);
            etSearchBox.setSelection(searchQuery.length());
            tagsSearch.startSearch(searchQuery);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this);
        }
    }

    private void init() {
        onCreateInitTagsSearch();
    }

    private void onCreateInitTagsSearch() {
        // Created in onCreate with its listener attached, before onResume can start the first
        // search.
        tagsSearch = new TagsSearch(getActivity());
        tagsSearch.setOnSearchResultListener(new TagsSearch.OnSearchResultListener() {
            @Override
            public void onSearchResultReceived(ArrayList<TagListItem> tagsList) {
                // Callbacks come from the search thread and may arrive after the fragment is
                // detached; in that case the result is dropped.
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        tags = tagsList;
                        // Sends the query that produced these results to other event-bus
                        // subscribers; HIDE then makes onEvent hand tags to the adapter.
                        eventBus.post(new SearchBoxTextChangedEvent(searchQuery));
                        eventBus.post(new NoTagsFrameStateEvent(NoTagsFrameStateEvent.STATE.HIDE));
                    }
                });
            }

            @Override
            public void onSearchStart() {
            }

            @Override
            public void onSearchResultIsEmpty() {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        tags = null;
                        // The query is cleared first, so the SearchBoxTextChangedEvent posted next
                        // carries null and the next resume runs no search.
                        searchQuery = null;
                        eventBus.post(new SearchBoxTextChangedEvent(searchQuery));
                        eventBus.post(new NoTagsFrameStateEvent(NoTagsFrameStateEvent.STATE.NO_SEARCH_TAGS));
                    }
                });
            }

            @Override
            public void onSearchResultCancelled(String startQuery) {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // Unlike the empty-result path, tags is left as it is here, but the
                        // NO_SEARCH_TAGS handler's cleanList replaces it anyway.
                        searchQuery = null;
                        eventBus.post(new SearchBoxTextChangedEvent(searchQuery));
                        eventBus.post(new NoTagsFrameStateEvent(NoTagsFrameStateEvent.STATE.NO_SEARCH_TAGS));
                    }
                });
            }

            @Override
            public void onSearchFinish() {
            }
        });
    }

    // **********************************************************
    // fragment cycle
    // **********************************************************

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search_folders_material,
                container,
                false);

        initUI(rootView);
        initListeners();
        return rootView;
    }


    // **********************************************************
    // UI logic
    // **********************************************************
    private void initUI(View rootView) {
        toolbar = rootView.findViewById(R.id.toolbar);
        listView = rootView.findViewById(R.id.list_view);
        llNoNotesFoundFrame = rootView.findViewById(R.id.ll_no_notes_frame);

        flCancel = rootView.findViewById(R.id.fl_cancel_search);
        // The search box sits inside the toolbar, and onResume fills in its text rather than this
        // method.
        etSearchBox = toolbar.findViewById(R.id.et_search_box);
    }

    private void initListeners() {
        etSearchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Kept in the field so that Icepick saves it and onResume runs it again; for
                // example "  work " becomes "work". Returning true consumes the IME action.
                searchQuery = textView.getText().toString().trim();
                startSearchQuery(searchQuery);
                return true;
            }
        });

        flCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeSearchFragment();
            }
        });
    }

    private void startSearchQuery(final String searchQuery) {

        // Text that is empty after trimming, such as "   ", starts nothing and leaves the previous
        // list on screen.
        if (searchQuery == null || TextUtils.isEmpty(searchQuery)) {
            return;
        }

        // Starts a new thread for each submission and stops no earlier search; results return
        // through the TagsSearch listener.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                tagsSearch.startSearch(searchQuery);
            }
        });
        t.start();
    }

    private void closeSearchFragment() {
        // The host must implement IContentManager, or this cast throws ClassCastException.
        KeyboardHelper.hide(getActivity(), etSearchBox);
        ((IContentManager) getActivity()).removeForegroundContent(this);
    }


    // **********************************************************
    // tools toolbar
    // **********************************************************
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initToolbar();
        // updateList shows the Icepick-restored tags or an empty list; the search in onResume runs
        // after this and refreshes the list through the HIDE event.
        updateList();
        KeyboardHelper.show(getActivity());
    }

    private void initToolbar() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeSearchFragment();
            }
        });

        toolbar.inflateMenu(R.menu.menu_search);
        MenuItem closeItem = toolbar.getMenu().findItem(R.id.menu_close);
        closeItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                closeSearchFragment();
                return true;
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // Back press takes the same close path as the toolbar buttons, hiding the keyboard first.
        closeSearchFragment();
        return false;
    }

    // **********************************************************
    // notes list logic
    // **********************************************************
    private void updateList() {
        // The first call builds the adapter around tags and replaces null with an empty list
        // first. Later calls hand the current list to the existing adapter and redraw it.
        if (adapter == null) {

            if (tags == null) {
                tags = new ArrayList<>();
            }

            adapter = new TagsListAdapter(getActivity(),
                    tags,
                    clickListener);
            listView.setAdapter(adapter);
        } else {
            adapter.setTags(tags);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Replaces both the list and the adapter instead of emptying the old list; updateList's later
     * calls then reuse this adapter.
     */
    private void cleanList() {
        tags = new ArrayList<>();
        adapter = new TagsListAdapter(getActivity(),
                tags,
                clickListener);
        listView.setAdapter(adapter);
    }

    private TagsListAdapter.OnTagClickListener clickListener = new TagsListAdapter.OnTagClickListener() {

        @Override
        public void onClick(TagListItem tagListItem) {
            // close keyboard
            KeyboardHelper.hide(getActivity(), etSearchBox);

            // The tag's notes open before closeSearchFragment removes this fragment, while
            // getActivity() still returns the host.
            TagOperator.openTagNotesList(getActivity(), tagListItem);

            closeSearchFragment();
        }

        @Override
        public void onLongClick(TagListItem tagListItem) {

        }
    };

    private void showNoNotesFrame(String text) {
        TextView textView = llNoNotesFoundFrame.findViewById(R.id.text_no_notes_frame);
        textView.setText(text);
        llNoNotesFoundFrame.setVisibility(View.VISIBLE);
    }

    private void hideNoNotesFrame() {
        // INVISIBLE rather than GONE, so the frame keeps its layout space.
        llNoNotesFoundFrame.setVisibility(View.INVISIBLE);
    }


    // **********************************************************
    // events logic
    // **********************************************************
    public void onEvent(NoTagsFrameStateEvent event) {
        // The search callbacks post these events from the UI thread after checking for an
        // activity, so views can be touched here and getActivity() is expected to be non-null.
        switch (event.getState()) {
            case NO_SEARCH_TAGS:
                showNoNotesFrame(getActivity().getString(R.string.text_not_found));
                cleanList();
                break;
            case HIDE:
                hideNoNotesFrame();
                updateList();
                break;
        }
    }
}
