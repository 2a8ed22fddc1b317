/*
 * Shows a note's tags as two lists, the tags on the note and the rest, and lets the user attach,
 * detach, create and search them. The note id comes from the fragment arguments. Toolbars hold a
 * search field and a menu, and every user action goes to ChangeTagsPresenter, which answers
 * through the ChangeTagsView callbacks below. Creating a tag stores its title so that the next
 * list load scrolls to it. Leaving with pending changes first saves the note; the save callback
 * then sets RESULT_OK and repeats the back press, which this time reaches the base class.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.change_tags;

import ablack13.blackhole_core.utils.KeyboardHelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.material.v4.adapters.ChangeTagsAdapter;
import com.taldevo.nimbusnote.material.v4.db.tables.TagObj;
import com.taldevo.nimbusnote.material.v4.ui.dialogs.EditTextDialogCompat;
import com.taldevo.nimbusnote.material.v4.ui.fragments.BasePanelFragment;
import com.taldevo.nimbusnote.material.v4.ui.views.FixedLinearLayoutManager;
import com.taldevo.nimbusnote.material.v4.ui.views.SearchToolbarEditText;
import com.taldevo.nimbusnote.material.v4.utils.HandlerUtils;
import com.taldevo.nimbusnote.material.v4.utils.StringUtils;

import java.util.List;

public class ChangeTagsFragment extends BasePanelFragment<ChangeTagsView, ChangeTagsPresenter> implements ChangeTagsView {

    private static final String ARG_NOTE_ID = "arg_note_id";

    private RecyclerView recyclerView;

    private ChangeTagsAdapter adapter;
    /**
     * True while the search field is editable and the close item is shown. showSearchBox and
     * hideSearchBox only act when this differs from the mode they switch to.
     */
    private boolean isSearchMode;
    private SearchToolbarEditText etSearch;
    /**
     * Title of a just-created tag to scroll to after the next list load. It is cleared once that
     * scroll has run.
     */
    private String scrollTag;

    /**
     * Id of the note being edited. The presenter reads it through getCurrentNoteId for every query
     * and write.
     */
    private String noteGlobalId;

    @Override
    public ChangeTagsPresenter createPresenter() {
        return new ChangeTagsPresenterImpl();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.v4_fragment_change_tags;
    }

    /**
     * Stores the note id under ARG_NOTE_ID, the key that getExtrasFromIntent reads back in
     * onCreate.
     */
    public static ChangeTagsFragment newInstance(String noteGlobalId) {
        ChangeTagsFragment fragment = new ChangeTagsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_NOTE_ID, noteGlobalId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Puts the note id on an intent under the same key that newInstance uses for the arguments.
     */
    public static void addExtrasToBaseIntent(Intent intent, String noteGlobalId) {
        intent.putExtra(ARG_NOTE_ID, noteGlobalId);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a note id there is nothing to edit, so the screen backs out at once. The adapter
        // is still created below.
        if (!getExtrasFromIntent()) {
            getActivity().onBackPressed();
        }
        adapter = new ChangeTagsAdapter();
    }

    private boolean getExtrasFromIntent() {
        if (getArguments() != null) {
            noteGlobalId = getArguments().getString(ARG_NOTE_ID);
        }
        // False when the arguments are missing or hold no id under ARG_NOTE_ID.
        return noteGlobalId != null;
    }

    @Override
    public void initUI(View parent) {
        recyclerView = parent.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new FixedLinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        // Row clicks go straight to the presenter, which writes the change and then reloads the
        // lists.
        adapter.setOnTagClickListener(new ChangeTagsAdapter.OnTagClickListener() {
            @Override
            public void onAdd(String tagTitle) {
                getPresenter().addTagToNote(tagTitle);
            }

            @Override
            public void onRemove(String tagTitle) {
                getPresenter().removeTagFromNote(tagTitle);
            }
        });
    }

    @Override
    public void loadToolbarsData() {
        super.loadToolbarsData();
        toolbar1.setNavigation(R.drawable.ic_arrow_back_light_24px, () -> getActivity().onBackPressed());
        // Clears toolbar1 before the search view is added, so repeated toolbar loads end up with a
        // single search view.
        toolbar1.removeAllViews();
        toolbar2.setMenu(R.menu.v4_menu_change_tags);
        View toolbarSearchView = LayoutInflater.from(getContext()).inflate(R.layout.v4_view_search_toolbar_edit_text, toolbar1.getToolbar(), false);
        etSearch = toolbarSearchView.findViewById(R.id.et_search_edit_text);
        // Restores the presenter's last query into the new field, since the field is inflated
        // again on each toolbar load.
        etSearch.setText(getPresenter().getSearchQuery());
        etSearch.setQueryChangeListener(new SearchToolbarEditText.QueryChangeListener() {
            @Override
            public void onTextChanged(String query) {
                getPresenter().searchQuery(query);
            }

            @Override
            public void onQueryChanged(String query) {
                // A submitted query also hides the keyboard. Plain typing re-queries with the
                // keyboard left open.
                KeyboardHelper.hide(getActivity());
                getPresenter().searchQuery(query);
            }
        });
        toolbar1.addView(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT), toolbarSearchView);

        // Flipping the flag first makes the matching method below act and restore the previous
        // mode. For example, false becomes true, so hideSearchBox runs and ends false with search
        // hidden. True becomes false, so showSearchBox runs and ends true with search shown.
        isSearchMode = !isSearchMode;
        if (isSearchMode) {
            hideSearchBox();
        } else {
            showSearchBox();
        }

        toolbar2.setOnMenuItemClick(item -> {
            switch (item.getItemId()) {
                case R.id.menu_search:
                    showSearchBox();
                    break;
                case R.id.menu_close:
                    hideSearchBox();
                    break;
                case R.id.menu_add:
                    addNewTagDialog();
                    break;
            }
        });
    }

    private void showSearchBox() {
        if (!isSearchMode) {
            isSearchMode = true;
            Menu toolbarMenu = toolbar2.getMenu();
            MenuItem closeMenuItem = toolbarMenu.findItem(R.id.menu_close);
            MenuItem addMenuItem = toolbarMenu.findItem(R.id.menu_add);
            MenuItem searchMenuItem = toolbarMenu.findItem(R.id.menu_search);

            // In search mode only the close item shows. hideSearchBox restores the add and search
            // items.
            closeMenuItem.setVisible(true);
            addMenuItem.setVisible(false);
            searchMenuItem.setVisible(false);

            etSearch.setEnabled(true);
            // Swaps the screen title out of the field and puts the saved query back.
            etSearch.setText(getPresenter().getSearchQuery());
            etSearch.setVisibility(View.VISIBLE);
            etSearch.requestFocus();

            KeyboardHelper.show(getContext());
        }
    }

    private void hideSearchBox() {
        if (isSearchMode) {
            isSearchMode = false;
            Menu toolbarMenu = toolbar2.getMenu();
            MenuItem closeMenuItem = toolbarMenu.findItem(R.id.menu_close);
            MenuItem addMenuItem = toolbarMenu.findItem(R.id.menu_add);
            MenuItem searchMenuItem = toolbarMenu.findItem(R.id.menu_search);

            addMenuItem.setVisible(true);
            searchMenuItem.setVisible(true);
            closeMenuItem.setVisible(false);

            etSearch.setEnabled(false);
            // When search is off, the same field is disabled and shows the screen title.
            etSearch.setText(R.string.change_tag_title);

            // Clearing the query makes the presenter reload the unfiltered lists and reset the
            // adapter filter.
            getPresenter().searchQuery("");

            KeyboardHelper.hide(etSearch);
        }
    }

    @Override
    public void loadContentData() {
        super.loadContentData();
        getPresenter().loadList();
    }

    private void addNewTagDialog() {
        // The entered text goes to addNewTag, which creates the tag, attaches it to the note and
        // then calls onAfterTagCreated.
        EditTextDialogCompat.show(getActivity(), R.string.hint_title, null, text
                -> getPresenter().addNewTag(text));
    }

    @Override
    protected boolean isNeedRetainInstance() {
        return true;
    }

    @Override
    public String getCurrentNoteId() {
        return noteGlobalId;
    }

    @Override
    public void onListDataLoaded(List<TagObj> noteTags, List<TagObj> unselectedTags) {
        adapter.setItems(noteTags, unselectedTags);
        // Only after a tag was created does the list scroll, after a short delay, so that the new
        // tag's row is near the top.
        if (StringUtils.isNotEmptyWithTrim(scrollTag)) {
            HandlerUtils.postDelayed(() -> {
                int positionTitle = adapter.getItemPositionByTagTitle(scrollTag);
                // Steps back one row when possible, so a tag at position 5 scrolls to 4 and leaves
                // the row above it in view. Position 0 stays 0.
                if (positionTitle > 0) {
                    positionTitle -= 1;
                }
                ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(positionTitle, 0);
                scrollTag = null;
            }, 150L);
        }
    }

    @Override
    public void onFilterList(String filterQuery) {
        adapter.filter(filterQuery);
    }

    @Override
    public void onAfterTagCreated(String tagTitle) {
        // Remembered here and consumed by onListDataLoaded once the reload below delivers the new
        // lists.
        scrollTag = tagTitle;
        getPresenter().loadList();
    }

    @Override
    public void onNoteUpdated() {
        // Called after updateNote has cleared the pending-change flag, so this second back press
        // falls through to the base handling.
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().onBackPressed();
    }

    @Override
    public boolean onBackPressed() {
        boolean handled;
        // Order matters here: an open search closes first. Then any pending tag changes are saved
        // instead of leaving. Only with neither does the press go to the base class.
        if (isSearchMode) {
            hideSearchBox();
            handled = true;
        } else {
            if (getPresenter().isTagsChanged()) {
                getPresenter().updateNote();
                handled = true;
            } else {
                handled = super.onBackPressed();
            }
        }

        return handled;
    }
}
