/*
 * Lets the user choose which tags are attached to one note, identified by the id in the fragment
 * arguments. The fragment builds a tag list and a two-part toolbar. It forwards taps, search text
 * and new-tag titles to its presenter, and redraws from the selected and unselected lists the
 * presenter sends back. Leaving is staged: back first closes search, then saves changed tags. Only
 * after the presenter reports the note updated does back reach the activity, with RESULT_OK set.
 */
package co.lorretia.note.fragment.change_tags;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import co.lorretia.core.ui.base.fragment.BasePanelFragment;
import co.lorretia.core.ui.dialog.EditTextDialogCompat;
import co.lorretia.core.utils.HandlerUtils;
import co.lorretia.core.utils.KeyboardHelper;
import co.lorretia.core.utils.StringUtils;
import co.lorretia.note.adapter.ChangeTagsAdapter;
import co.lorretia.note.db.tables.TagObj;
import co.lorretia.note.view.FixedLinearLayoutManager;
import co.lorretia.note.view.SearchToolbarEditText;

import com.bvblogic.nimbusnote.R;

import java.util.List;

public class ChangeTagsFragment extends BasePanelFragment<ChangeTagsView, ChangeTagsPresenter> implements ChangeTagsView {
    /**
     * Key for the note id, used both in fragment arguments and in intent extras.
     */
    private static final String ARG_NOTE_ID = "arg_note_id";

    @Override
    public ChangeTagsPresenter createPresenter() {
        return new ChangeTagsPresenterImpl();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.v4_fragment_change_tags;
    }

    /**
     * Puts the note id into the arguments; onCreate reads it back and leaves the screen if it is
     * null.
     */
    public static ChangeTagsFragment newInstance(String noteId) {
        ChangeTagsFragment fragment = new ChangeTagsFragment();

        Bundle args = new Bundle();
        args.putString(ARG_NOTE_ID, noteId);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Stores the note id in an intent under the same key that newInstance uses for arguments.
     */
    public static void addExtrasToBaseIntent(Intent intent, String noteId) {
        intent.putExtra(ARG_NOTE_ID, noteId);
    }

    private String noteGlobalId;
    private ChangeTagsAdapter adapter;
    private RecyclerView recyclerView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a note id no tags can be loaded, so back is pressed at once.
        if (!getExtrasFromIntent()) {
            getActivity().onBackPressed();
        }

        adapter = new ChangeTagsAdapter();
    }

    /**
     * True only when a non-null note id was read; with no arguments the field keeps its previous
     * value.
     */
    private boolean getExtrasFromIntent() {
        if (getArguments() != null) {
            noteGlobalId = getArguments().getString(ARG_NOTE_ID);
        }

        return noteGlobalId != null;
    }

    @Override
    public void initUI(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new FixedLinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        // Add and remove taps reach the presenter only while the workspace allows editing.
        adapter.setOnTagClickListener(new ChangeTagsAdapter.OnTagClickListener() {
            @Override
            public void onAdd(String tagTitle) {
                if (getPresenter().canEdit()) {
                    getPresenter().addTagToNote(tagTitle);
                }
            }

            @Override
            public void onRemove(String tagTitle) {
                if (getPresenter().canEdit()) {
                    getPresenter().removeTagFromNote(tagTitle);
                }
            }
        });
    }

    /**
     * etSearch is rebuilt on every toolbar load, while isSearchMode persists and records whether
     * the search box or the title is showing.
     */
    private SearchToolbarEditText etSearch;
    private boolean isSearchMode;

    @Override
    public void loadToolbarsData() {
        super.loadToolbarsData();

        toolbar1.setNavigation(co.lorretia.core.R.drawable.ic_arrow_back_light_24px, () -> getActivity().onBackPressed());

        toolbar1.removeAllViews();
        toolbar2.setMenu(R.menu.v4_menu_change_tags);

        final View toolbarSearchView = LayoutInflater.from(getContext()).inflate(R.layout.v4_view_search_toolbar_edit_text, toolbar1.getToolbar(), false);
        etSearch = (SearchToolbarEditText) toolbarSearchView.findViewById(R.id.et_search_edit_text);
        // Restores the presenter's query so a rebuilt toolbar keeps the typed text.
        etSearch.setText(getPresenter().getSearchQuery());
        // Both each keystroke and a submitted query go to the presenter; only a submit also hides
        // the keyboard.
        etSearch.setQueryChangeListener(new SearchToolbarEditText.QueryChangeListener() {
            @Override
            public void onTextChanged(String query) {
                getPresenter().searchQuery(query);
            }

            @Override
            public void onQueryChanged(String query) {
                KeyboardHelper.hide(getActivity());
                getPresenter().searchQuery(query);
            }
        });

        toolbar1.addView(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT), toolbarSearchView);

        // Flips the flag so that the matching call below passes its own guard and reapplies the
        // current mode to the new views: false becomes true and hideSearchBox runs, true becomes
        // false and showSearchBox runs.
        isSearchMode = !isSearchMode;
        if (isSearchMode) {
            hideSearchBox();
        } else {
            showSearchBox();
        }

        // Search opens the box, close shuts it, and add opens the new-tag dialog; other ids are
        // ignored.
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

    /**
     * Does nothing if already searching; otherwise shows only the close item, enables the box with
     * the current query, focuses it and opens the keyboard.
     */
    private void showSearchBox() {
        if (!isSearchMode) {
            isSearchMode = true;

            Menu menu = toolbar2.getMenu();
            MenuItem closeMenuItem = menu.findItem(R.id.menu_close);
            MenuItem addMenuItem = menu.findItem(R.id.menu_add);
            MenuItem searchMenuItem = menu.findItem(R.id.menu_search);
            closeMenuItem.setVisible(true);
            addMenuItem.setVisible(false);
            searchMenuItem.setVisible(false);

            etSearch.setEnabled(true);
            etSearch.setText(getPresenter().getSearchQuery());
            etSearch.setVisibility(View.VISIBLE);
            etSearch.requestFocus();

            KeyboardHelper.show(getContext());
        }
    }

    /**
     * Does nothing outside search mode; otherwise restores the search item and, when editing is
     * allowed, the add item, puts the title text in the box, and clears the query so the presenter
     * reloads the full lists.
     */
    private void hideSearchBox() {
        if (isSearchMode) {
            isSearchMode = false;

            Menu menu = toolbar2.getMenu();
            MenuItem closeMenuItem = menu.findItem(R.id.menu_close);
            MenuItem addMenuItem = menu.findItem(R.id.menu_add);
            MenuItem searchMenuItem = menu.findItem(R.id.menu_search);
            addMenuItem.setVisible(getPresenter().canEdit());
            searchMenuItem.setVisible(true);
            closeMenuItem.setVisible(false);

            etSearch.setEnabled(false);
            etSearch.setText(com.selvotro.cropper.R.string.change_tag_title);
            getPresenter().searchQuery("");
            KeyboardHelper.hide(getActivity());
        }
    }

    @Override
    public void loadContentData() {
        super.loadContentData();

        // The tag lists are reloaded each time content is loaded.
        getPresenter().loadList();
    }

    /**
     * The typed title goes to the presenter, which creates the tag, attaches it to the note, and
     * then calls onAfterTagCreated.
     */
    private void addNewTagDialog() {
        EditTextDialogCompat.show(getActivity(),
                com.selvotro.cropper.R.string.text_add_tag_change_tags_activity,
                com.selvotro.cropper.R.string.tag,
                "",
                false,
                text -> getPresenter().addNewTag(text)
        );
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
        // Passes the current edit permission along with both lists.
        adapter.setItems(noteTags, unselectedTags, getPresenter().canEdit());

        // Only after a tag was just created: waits 150 ms past setItems, then scrolls to that tag.
        if (StringUtils.isNotEmptyWithTrim(scrollTag)) {
            HandlerUtils.postDelayed(() -> {
                int position = adapter.getItemPositionByTagTitle(scrollTag);
                // Keeps one row above the tag in view: a tag at position 5 scrolls to 4; a
                // position of 0 or below is left as it is.
                if (position > 0) {
                    position--;
                }
                ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
                // Cleared so later reloads do not scroll again.
                scrollTag = null;
            }, 150L);
        }
    }

    @Override
    public void onFilterList(String filterQuery) {
        adapter.filter(filterQuery);
    }

    /**
     * Title of a just-created tag to scroll to on the next list load, or null.
     */
    private String scrollTag;

    @Override
    public void onAfterTagCreated(String tagTitle) {
        scrollTag = tagTitle;

        getPresenter().loadList();
    }

    /**
     * After the save, sets RESULT_OK and presses back again; the presenter has reset its changed
     * flag, so this press reaches the base class.
     */
    @Override
    public void onNoteUpdated() {
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().onBackPressed();
    }

    /**
     * The first press closes search. A later press, if tags changed, starts the save and waits for
     * onNoteUpdated. Only with nothing pending does the base class handle back.
     */
    @Override
    public boolean onBackPressed() {
        if (isSearchMode) {
            hideSearchBox();
            return true;
        }

        if (getPresenter().isTagsChanged()) {
            getPresenter().updateNote();
            return true;
        }

        return super.onBackPressed();
    }
}
