/*
 * Lets the user search for a place by typing, lists the matches, and passes the chosen place's
 * coordinates to the rest of the app over the event bus. Each text change starts a PlacesSearch
 * query on a new thread. Its listener callbacks switch to the UI thread, update the places field
 * and post a NoFoldersFrameStateEvent. This fragment receives that event in onEvent and either
 * refreshes the adapter or shows the not-found frame. Clicking a result looks up its coordinates
 * off the UI thread, posts AddPlacesLocationBySearchEvent and then asks the host IContentManager
 * to remove the fragment, while Icepick keeps places and searchQuery across recreation.
 */
package com.taldevo.nimbusnote.material.v3.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.google.android.gms.maps.model.LatLng;
import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.material.v3.adapters.PlacesSearchListAdapter;
import com.taldevo.nimbusnote.material.v3.interfaces.IContentManager;
import com.taldevo.nimbusnote.material.v3.utils.KeyboardHelper;
import com.taldevo.nimbusnote.material.v3.utils.eventbus.AddPlacesLocationBySearchEvent;
import com.taldevo.nimbusnote.material.v3.utils.eventbus.NoFoldersFrameStateEvent;
import co.lorretia.note.utils.reminders.LocationReminderUtils;
import co.lorretia.note.utils.reminders.LocationSearchItem;
import com.taldevo.nimbusnote.material.v3.utils.search_engines.places.PlacesSearch;

import de.greenrobot.event.EventBus;

import icepick.Icepick;
import icepick.Icicle;

import java.util.ArrayList;

public class SearchPlaceFragment extends Fragment {

    // ui components
    private Toolbar toolbar;
    private ListView listView;
    private LinearLayout llNoNotesFoundFrame;
    private FrameLayout flCancel;
    private EditText etSearchBox;

    /**
     * Icepick-saved results that back the adapter; an empty result sets it to null, and it stays
     * null until cleanList or updateList puts a list in its place.
     */
    @Icicle
    ArrayList<LocationSearchItem> places;
    /**
     * Icepick-saved query that initUI writes back into the search box when the view is rebuilt.
     */
    @Icicle
    String searchQuery;

    // search engine
    private PlacesSearch placesSearch;
    /**
     * Built once by updateList and refreshed in place after that; cleanList swaps it for a new
     * adapter.
     */
    private PlacesSearchListAdapter adapter;
    EventBus eventBus;

    /**
     * Takes no arguments, so the search box starts empty unless Icepick restores a query.
     */
    public static SearchPlaceFragment newInstance() {
        return new SearchPlaceFragment();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the @Icicle fields (places and searchQuery) into the bundle so onCreate can
        // restore them after recreation.
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before init and view creation so that initUI and updateList see the restored
        // places and query; on first creation the bundle is null and both fields stay null.
        Icepick.restoreInstanceState(this, savedInstanceState);
        eventBus = App.getEventBus();
        // Registered in onCreate, so frame-state events posted by callbacks that arrive before
        // onResume still reach onEvent.
        eventBus.register(this);
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onStop unregisters, so a fragment returning from the stopped state registers again here;
        // the check skips a second registration on the first resume after onCreate.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // While unregistered, frame-state events posted by the search callbacks are not delivered
        // here, so the list only changes on a later event.
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this);
        }
    }

    private void init() {
        onCreateInitFoldersSearch();
    }

    private void onCreateInitFoldersSearch() {
        // Created in onCreate with its listener already attached, because searches only start
        // later from the view listeners.
        placesSearch = new PlacesSearch(getActivity());
        placesSearch.setOnSearchResultListener(new PlacesSearch.OnSearchResultListener() {
            @Override
            public void onSearchResultReceived(ArrayList<LocationSearchItem> foldersList) {
                // Callbacks come from the search thread and may arrive after the fragment is
                // detached, in which case the result is dropped; otherwise the field swap and
                // event post run on the UI thread, where onEvent touches views.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            // Only swaps the field; the HIDE event's updateList then hands this
                            // list to the adapter.
                            places = foldersList;
                            eventBus.post(new NoFoldersFrameStateEvent(NoFoldersFrameStateEvent.STATE.HIDE));
                        }
                    });
                }
            }

            @Override
            public void onSearchStart() {
            }

            @Override
            public void onSearchResultIsEmpty() {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            // Both fields are cleared so a later save and restore brings back
                            // neither stale results nor the query.
                            places = null;
                            searchQuery = null;
                            eventBus.post(new NoFoldersFrameStateEvent(NoFoldersFrameStateEvent.STATE.NO_SEARCH_FOLDERS));
                        }
                    });
                }
            }

            @Override
            public void onSearchResultCancelled(String startQuery) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            // A cancelled search shows the same not-found frame as an empty result
                            // but leaves the places and searchQuery fields unchanged here.
                            eventBus.post(new NoFoldersFrameStateEvent(NoFoldersFrameStateEvent.STATE.NO_SEARCH_FOLDERS));
                        }
                    });
                }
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
        etSearchBox = toolbar.findViewById(R.id.et_search_box);

        // Runs before initListeners attaches the TextWatcher, so restoring the text here starts no
        // search.
        if (searchQuery != null && !searchQuery.isEmpty()) {
            etSearchBox.setText(searchQuery);
            // Puts the cursor at the end of the text, for example at position 4 after "cafe".
            etSearchBox.setSelection(searchQuery.length());
        }

        etSearchBox.requestFocus();
    }

    private void initListeners() {
        etSearchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // The IME action also searches the trimmed text, on top of the per-change searches
                // from the TextWatcher; returning true consumes the action.
                startSearchQuery(textView.getText().toString().trim());
                return true;
            }
        });

        etSearchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Any non-empty text starts a search, and clearing the box empties the list
                // without a search. Whitespace-only text such as "  " has length 2, so it reaches
                // startSearchQuery, which trims it to "" and returns early, leaving the old list
                // on screen.
                if (s.length() != 0) {
                    startSearchQuery(s.toString().trim());
                } else {
                    cleanList();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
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

        // TextUtils.isEmpty already covers null, so an empty query never reaches PlacesSearch.
        if (searchQuery == null || TextUtils.isEmpty(searchQuery)) {
            return;
        }

        // Each call starts its own thread and stops no earlier search; results come back through
        // the listener set in onCreateInitFoldersSearch.
        new Thread(new Runnable() {
            @Override
            public void run() {
                placesSearch.startSearch(searchQuery);
            }
        }).start();
    }

    final void closeSearchFragment() {
        // The keyboard is hidden while the EditText is still attached. Removal is left to the
        // host, which must implement IContentManager, or the cast throws ClassCastException.
        KeyboardHelper.hide(getActivity(), etSearchBox);
        ((IContentManager) getActivity()).removeForegroundContent(SearchPlaceFragment.this);
    }


    // **********************************************************
    // tools toolbar
    // **********************************************************
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so toolbar and listView already exist; updateList shows the
        // restored places or an empty list.
        initToolbar();
        updateList();
        if (!etSearchBox.isFocused()) {
            etSearchBox.requestFocus();
        }
        KeyboardHelper.show(getActivity());
    }

    private void initToolbar() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeSearchFragment();
            }
        });

        // The menu is inflated on the toolbar itself, so the navigation icon and the close item
        // both end in closeSearchFragment.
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


    // **********************************************************
    // notes list logic
    // **********************************************************
    private void updateList() {
        // The first call builds the adapter around places and replaces null with an empty list
        // first. Later calls hand the current list to the existing adapter and redraw it.
        if (adapter == null) {
            if (places == null) {
                places = new ArrayList<>();
            }

            adapter = new PlacesSearchListAdapter(getActivity(),
                    places,
                    clickListener);
            listView.setAdapter(adapter);
        } else {
            adapter.setPlacesList(places);
            adapter.notifyDataSetChanged();
        }
    }

    private void cleanList() {
        // Replaces both the list and the adapter instead of emptying the old list; updateList's
        // next call then reuses this new adapter.
        places = new ArrayList<>();
        adapter = new PlacesSearchListAdapter(getActivity(),
                places,
                clickListener);
        listView.setAdapter(adapter);
    }

    private PlacesSearchListAdapter.OnPlacesListItemClickListener clickListener = new PlacesSearchListAdapter.OnPlacesListItemClickListener() {
        @Override
        public void onClick(final LocationSearchItem item) {
            // The coordinate lookup runs on its own thread, off the UI thread.
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {

                    LatLng latLng = LocationReminderUtils.getLatLngByPlaceId(item);
                    // A null result posts no event, but the fragment still closes below.
                    if (latLng != null) {
                        eventBus.post(new AddPlacesLocationBySearchEvent(item.getDescription(), latLng.latitude, latLng.longitude));
                    }
                    final Activity activity = getActivity();
                    // The fragment may have been detached during the lookup; in that case nothing
                    // is closed.
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again on the UI thread because the fragment can detach
                            // between posting the Runnable and running it, and closeSearchFragment
                            // needs the activity.
                            if (getActivity() != null) {
                                closeSearchFragment();
                            }
                        }
                    });
                }
            });
            t.start();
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
    public void onEvent(NoFoldersFrameStateEvent event) {
        // The search callbacks post these events from the UI thread after checking for an
        // activity, so views can be touched here and getActivity() is expected to be non-null.
        switch (event.getState()) {
            case NO_SEARCH_FOLDERS:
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
