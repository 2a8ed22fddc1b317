/*
 * Runs a notes search and shows a history of earlier queries as a tappable list. Submitting the
 * box adds the query to the SearchQueryCache history, refreshes that list and calls
 * startSearchQuery. startSearchQuery hides the history and cancel button and runs NotesSearch on a
 * new thread. Tapping a history entry searches again without adding to the history. The search
 * listener moves results onto the UI thread, shows a count toast and posts NoNotesFrameStateEvent
 * and UpdateNotesListByDataEvent on the app EventBus. This class has no handlers for those events.
 * Typing shows the history again, and closing finishes the whole host activity.
 */
package com.taldevo.nimbusnote.material.v3.fragments;

import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.material.v3.utils.SearchQueryCache;
import com.taldevo.nimbusnote.material.v3.utils.eventbus.NoNotesFrameStateEvent;
import com.taldevo.nimbusnote.material.v3.utils.eventbus.UpdateNotesListByDataEvent;
import com.taldevo.nimbusnote.material.v3.utils.search_engines.notes.NotesSearch;

import de.greenrobot.event.EventBus;

import icepick.Icepick;
import icepick.Icicle;

import java.util.ArrayList;

public class SearchNotesFragment extends Fragment {

    @Icicle
    String searchQuery;
    @Icicle
    ArrayList<String> searchItemsList;
    @Icicle
    boolean isFragmentRestored; // set in onStop; suppresses the result toast of the next search once

    private Toolbar toolbar;
    /**
     * Cursor from the last non-empty search, sent on with UpdateNotesListByDataEvent. It is set to
     * null after an empty result.
     */
    Cursor searchCursor;
    private NotesSearch notesSearch;
    private SearchQueryCache searchQueryCache;
    private EditText etSearchBox;
    private FrameLayout flCancel;
    private ListView listView;
    private EventBus eventBus;

    private SearchNotesAdapter adapter;

    /**
     * Takes no arguments. The query comes only from saved state or from what the user types.
     */
    public static SearchNotesFragment newInstance() {
        return new SearchNotesFragment();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restoring state before init means onResume can rerun a saved query with
        // isFragmentRestored already set.
        Icepick.restoreInstanceState(this, savedInstanceState);
        eventBus = App.getEventBus();
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("SearchNotesFragment", "onResume()");
        // On a resume after onStop the flag is true, so this rerun updates the results without the
        // count toast.
        if (searchQuery != null && !TextUtils.isEmpty(searchQuery)) {
            notesSearch.startSearch(searchQuery);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        isFragmentRestored = true;
        searchQueryCache.onStop();
    }

    private void init() {

        // Created in onCreate, before onActivityCreated reads it through updateSearchItemsList.
        searchQueryCache = SearchQueryCache.create();
        onCreateInitNoteSearch();
    }

    private void onCreateInitNoteSearch() {
        notesSearch = new NotesSearch(getActivity());
        notesSearch.setOnSearchResultListener(new NotesSearch.OnSearchResultListener() {

            @Override
            public void onSearchResultReceived(final Cursor mSearchCursor) {

                // Callbacks may arrive after the fragment has left its activity. Results are
                // dropped then, since there is no activity to post from. It may also leave before
                // the posted runnable runs, so the runnable checks again on the UI thread.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() == null) return;
                            if (!isFragmentRestored) {
                                // Exactly one match shows the singular text. Any other count is
                                // formatted into the plural string, so 3 matches gives that string
                                // with 3 filled in. In the else branch the flag is cleared, so
                                // only one result skips its toast.
                                if (mSearchCursor.getCount() == 1) {
                                    Toast.makeText(getActivity(), getString(R.string.text_found_one_note), Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(getActivity(), String.format(getString(R.string.text_found_numbers_notes),
                                            mSearchCursor.getCount()), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                isFragmentRestored = false;
                            }
                            // The cursor is stored before the two posts. HIDE is posted ahead of
                            // the data event.
                            searchCursor = mSearchCursor;
                            eventBus.post(new NoNotesFrameStateEvent(NoNotesFrameStateEvent.STATE.HIDE));
                            eventBus.post(new UpdateNotesListByDataEvent(searchCursor));
                        }
                    });
                }
            }

            @Override
            public void onSearchResultIsEmpty() {
                Log.d("TAG","onSearchResultReceived is empty");
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() == null) return;
                            Toast.makeText(getActivity(), getString(R.string.text_not_found_notes), Toast.LENGTH_LONG).show();
                            // Clearing the query keeps onResume from repeating a search that found
                            // nothing.
                            searchCursor = null;
                            searchQuery = null;
                            eventBus.post(new NoNotesFrameStateEvent(NoNotesFrameStateEvent.STATE.NO_SEARCH_NOTES));
                        }
                    });
                }
            }

            @Override
            public void onSearchResultCancelled(String errorDetail) {

                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A cancelled search changes no fields here; it only asks for the
                            // not-found state.
                            eventBus.post(new NoNotesFrameStateEvent(NoNotesFrameStateEvent.STATE.NO_SEARCH_NOTES));
                        }
                    });
                }
            }

            @Override
            public void onSearchStart() {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            }

            @Override
            public void onSearchFinish() {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search_notes_material, null, false);
        initUI(rootView);
        initListeners();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initToolbar();
        // Builds the history list from the cache once the views from onCreateView exist.
        updateSearchItemsList();
    }

    private void initUI(View rootView) {
        toolbar = rootView.findViewById(R.id.toolbar);
        listView = rootView.findViewById(R.id.list_view);
        etSearchBox = toolbar.findViewById(R.id.et_search_box);
        flCancel = rootView.findViewById(R.id.fl_cancel_search);
        etSearchBox.requestFocus();
    }

    private void initListeners() {

        flCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSearchFragment();
            }
        });

        etSearchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The trimmed text goes into the history and the list is refreshed before the
                // search starts. The search itself is skipped for blank text.
                searchQueryCache.add(v.getText().toString().trim());
                updateSearchItemsList();
                startSearchQuery(v.getText().toString().trim());
                return true;
            }
        });

        etSearchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Any edit, including setText, brings back the cancel button and history list that
                // a search hid.
                showSearchToolbar();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Hides the cancel button and history while a search runs. The next text change shows them
     * again.
     */
    private void hideSearchToolbar() {

        flCancel.setVisibility(View.INVISIBLE);
        listView.setVisibility(View.INVISIBLE);
    }

    private void showSearchToolbar() {

        // The list is toggled only while the cancel button is hidden, so the two views always
        // change together.
        if (flCancel.getVisibility() == View.INVISIBLE || flCancel.getVisibility() == View.GONE) {
            flCancel.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    private void initToolbar() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSearchFragment();
            }
        });

        toolbar.inflateMenu(R.menu.menu_search);
        MenuItem mi = toolbar.getMenu().findItem(R.id.menu_close);
        mi.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                closeSearchFragment();
                return false;
            }
        });
    }

    private void updateSearchItemsList() {
        // Each call takes a fresh list from the cache. On later calls setSearchItems also redraws
        // the list.
        searchItemsList = searchQueryCache.getQueryCache();
        if (adapter == null) {
            adapter = new SearchNotesAdapter(getActivity(), searchItemsList, itemClickListener);
            listView.setAdapter(adapter);
        } else {
            adapter.setSearchItems(searchItemsList);
        }
    }

    private void startSearchQuery(final String mSearchQuery) {
        // Blank queries are ignored. The views are hidden on the UI thread first; searchQuery is
        // assigned and the search started on the new thread.
        if (mSearchQuery != null && !TextUtils.isEmpty(mSearchQuery)) {

            hideSearchToolbar();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    searchQuery = mSearchQuery;
                    notesSearch.startSearch(searchQuery);
                }
            }).start();
        }
    }

    private void closeSearchFragment() {

        // Closing finishes the whole host activity with a fade transition; it does not only remove
        // this fragment.
        getActivity().finish();
        getActivity().overridePendingTransition(com.taldevo.backup.R.anim.abc_fade_in, com.taldevo.backup.R.anim.abc_fade_out);
    }

    private OnSearchNotesItemClickListener itemClickListener = new OnSearchNotesItemClickListener() {
        @Override
        public void onClick(String text) {
            // setText fires onTextChanged, which shows the history, and startSearchQuery then
            // hides it again. That order leaves the list hidden during the search. Entries tapped
            // here are not added to the cache again.
            etSearchBox.setText(text);
            etSearchBox.setSelection(text.length());
            startSearchQuery(text);

        }
    };

    public interface OnSearchNotesItemClickListener {
        void onClick(String text);
    }

    /**
     * Lists the query strings passed in, one row each. A row tap sends that row's string to the
     * listener.
     */
    private class SearchNotesAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private ArrayList<String> searchItems;
        private OnSearchNotesItemClickListener itemClickListener;

        private SearchNotesAdapter(Context context, ArrayList<String> notes, OnSearchNotesItemClickListener itemClickListener) {

            this.searchItems = notes;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.itemClickListener = itemClickListener;
        }

        public void setSearchItems(ArrayList<String> searchItems) {
            this.searchItems = searchItems;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return searchItems.size();
        }

        @Override
        public String getItem(int position) {
            return searchItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, since the strings carry no id of their own.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            ViewHolder holder;
            // A new row is inflated only when no recycled view is given; the holder keeps its
            // lookups in the view tag.
            if (view == null) {
                view = inflater.inflate(R.layout.item_search_notes_list_material, null, false);
                holder = new ViewHolder();
                holder.tvText = view.findViewById(R.id.tv_text);
                holder.llContainer = view.findViewById(R.id.ll_container);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            final String text = searchItems.get(position);
            if (text != null) {
                holder.tvText.setText(text);
            }

            // The click listener is set again on every bind, so a recycled row reports its current
            // text and not the one it first showed.
            holder.llContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onClick(text);
                }
            });

            return view;
        }

        private class ViewHolder {
            TextView tvText;
            LinearLayout llContainer;
        }
    }
}
