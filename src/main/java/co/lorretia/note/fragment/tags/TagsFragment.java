/*
 * Shows the workspace's tags as a list with search, A–Z or Z–A sorting, and create, rename and
 * delete actions, and opens a tag's notes in the second panel on tablet layouts. TagsFragment is
 * the view of a TagsPresenter: user actions become presenter calls, and the presenter answers
 * through callbacks such as onTagsListLoaded and onNewTagCreated, which refresh the adapter, the
 * selection and the panels. The toolbars are built in two passes: inflateToolbar picks the menu
 * and navigation icon per panel mode, then loadToolbarsData wires listeners and restores search
 * mode. The selected tag, the search flag and a pending scroll target are shared across these
 * callbacks. The host activity is cast to ToolbarsStateInteraction, MultiPanelInteraction and
 * IDrawerStateChange on various paths, so it has to implement them.
 */
package co.lorretia.note.fragment.tags;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import com.google.android.material.snackbar.Snackbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import co.lorretia.core.bus.Bus;
import co.lorretia.core.interaction.MultiPanelInteraction;
import co.lorretia.core.interaction.RxPanelHelper;
import co.lorretia.core.interaction.ToolbarsStateInteraction;
import co.lorretia.core.ui.base.fragment.BasePanelFragment;
import co.lorretia.core.ui.dialog.BaseDialogCompat;
import co.lorretia.core.ui.dialog.EditTextDialogCompat;
import co.lorretia.core.ui.view.SnackbarCompat;
import co.lorretia.core.ui.view.ToolbarLayoutView;
import co.lorretia.core.utils.DeviceUtils;
import co.lorretia.core.utils.HandlerUtils;
import co.lorretia.core.utils.KeyboardHelper;
import co.lorretia.core.utils.StringUtils;
import co.lorretia.core.utils.ThemeUtils;
import co.lorretia.nimbusnote.fragment.notes.NotesFragment;
import co.lorretia.note.adapter.TagsListAdapter;
import co.lorretia.note.adapter.base.LazyRecyclerBaseAdapter;
import co.lorretia.note.db.tables.NoteObj;
import co.lorretia.note.db.tables.TagObj;
import co.lorretia.note.fragment.OpenFragmentManager;
import co.lorretia.note.fragment.preview.PreviewNoteFragment;
import co.lorretia.note.utils.NameValidation;
import co.lorretia.note.utils.SortTypeUtil;
import co.lorretia.note.utils.TooltipManager;
import co.lorretia.note.utils.recycler.ScrollingListener;
import co.lorretia.note.view.SearchToolbarEditText;
import co.lorretia.note.view.fab.CollapseFabMenuEvent;
import co.lorretia.note.view.interfaces.IDrawerStateChange;
import co.lorretia.note.view.menu.CreateTagItemMenuView;

import com.bvblogic.nimbusnote.R;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TagsFragment extends BasePanelFragment<TagsView, TagsPresenter> implements TagsView, MultiPanelInteraction.FullscreenOptionalPanel1 {

    /**
     * Command codes for the long-press menu; the dialog maps each label back to one of these.
     */
    private final int CM_NEW_NOTE_WITH_TAG = 2;
    private final int CM_RENAME_TAG = 3;
    private final int CM_DELETE_TAG = 4;

    private View emptyHolderView;
    private TagsListAdapter adapter;
    private RecyclerView recyclerView;

    private ScrollingListener scrollListener;
    /**
     * Title of a tag to scroll to after the next list load; set by onNewTagCreated and cleared
     * once the scroll has run.
     */
    private String scrollTag;
    /**
     * Title of the highlighted tag, or null when none; null also makes isNeedFullScreenMode return
     * true.
     */
    private String currentSelectedTag;

    private SearchToolbarEditText etSearch;
    /**
     * True while the toolbar text field is an editable search box rather than the screen title.
     */
    private boolean isSearchMode;

    /**
     * Holder shown when a non-blank search matches no tag, and hidden in every other case.
     */
    private View llNoFindAnyFolderStub;

    @Override
    public TagsPresenter createPresenter() {
        return new TagsPresenterImpl();
    }

    public static TagsFragment newInstance() {
        return new TagsFragment();
    }

    /**
     * The instance is retained, so fields such as isSearchMode and currentSelectedTag outlive view
     * recreation while the views are rebuilt.
     */
    @Override
    protected boolean isNeedRetainInstance() {
        return true;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.v4_fragment_tags_list;
    }

    @Override
    public void initUI(View rootView) {
        emptyHolderView = rootView.findViewById(R.id.ll_empty_holder_view);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        llNoFindAnyFolderStub = rootView.findViewById(R.id.ll_no_find_any_folders);

        configRecyclerView();
    }

    private void configRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Scroll events hide or show the host's toolbars through ToolbarsStateInteraction; the
        // constructor flag is false on smart screens.
        scrollListener = new ScrollingListener(!DeviceUtils.isSmartScreen(getContext())) {
            @Override
            public void onHideToolbarContainer() {
                onHideToolbar();
            }

            @Override
            public void onShowToolbarContainer() {
                onShowToolbar();
            }
        };

        recyclerView.addOnScrollListener(scrollListener);

        adapter = new TagsListAdapter(getContext(), clickListener);
        // Posting to the holder view defers the empty-state check until after the adapter's data
        // change has been handled; outside search the holder is visible only when the adapter has
        // zero items.
        adapter.setOnDataChangedListener(count -> emptyHolderView.post(() -> updateEmptyHolderViewVisible(false)));
        recyclerView.setAdapter(adapter);
    }


    private void updateEmptyHolderViewVisible(boolean forceHide) {
        // forceHide is passed as true in search mode, so an empty search result shows the no-match
        // holder instead of the general empty holder.
        boolean visible = !forceHide && (adapter != null && adapter.getItemCount() == 0);
        emptyHolderView.setVisibility(visible ? visible ? View.VISIBLE : View.GONE : View.GONE);
    }

    private LazyRecyclerBaseAdapter.OnDoubleClickListener<TagObj> clickListener = new LazyRecyclerBaseAdapter.OnDoubleClickListener<TagObj>() {
        @Override
        public void onItemSingleClickListener(TagObj item) {
            // Hides the keyboard so a tap made while searching does not leave it covering the
            // notes panel.
            if (KeyboardHelper.isVisible(getContext())) {
                KeyboardHelper.hide(getActivity());
            }
            openTagNotes(item.getTitle());
        }

        @Override
        public void onItemDoubleClickListener(TagObj item) {
        }

        @Override
        public void onItemLongClickListener(TagObj item) {
            showContextMenu(item);
        }
    };

    /**
     * Builds a three-entry dialog for a long-pressed tag; nothing appears when the presenter
     * reports the workspace cannot be edited.
     */
    private void showContextMenu(TagObj obj) {

        if (!getPresenter().canEdit()) {
            return;
        }

        // LinkedHashMap keeps insertion order, so the dialog lists the labels in the order they
        // are put, and the chosen label is looked up here to get its command code; the labels must
        // therefore be distinct strings.
        final Map<String, Integer> map = new LinkedHashMap<>();

        map.put(getString(com.selvotro.cropper.R.string.text_create_new_note), CM_NEW_NOTE_WITH_TAG);
        map.put(getString(com.selvotro.cropper.R.string.text_rename), CM_RENAME_TAG);
        map.put(getString(com.selvotro.cropper.R.string.text_delete), CM_DELETE_TAG);

        final Object[] objects = map.keySet().toArray();
        String[] items = new String[objects.length];

        for (int i = 0; i < objects.length; i++) {
            items[i] = (String) objects[i];
        }

        BaseDialogCompat.getIntance(getContext())
                .items(items)
                .itemsCallback((materialDialog, view, position, charSequence) -> {
                    // The position indexes items, whose order matches the map's key order, so
                    // items[position] maps back to the same command code.
                    switch (map.get(items[position])) {
                        case CM_NEW_NOTE_WITH_TAG:
                            getPresenter().createNewNoteWithTag(obj.getTitle());
                            break;
                        case CM_RENAME_TAG:
                            showRenameTagDialog(obj.getTitle());
                            break;
                        case CM_DELETE_TAG:
                            showDeleteTagSnackbar(obj.getTitle());
                            break;
                    }
                }).show();
    }

    /**
     * Deletion is two-stage: when the snackbar appears the tag is moved to trash, tapping Undo
     * restores it, and any dismissal other than the action erases it for good.
     */
    private void showDeleteTagSnackbar(final String tag) {

        SnackbarCompat.getInstance(getContext(), getString(com.selvotro.cropper.R.string.tag_deleted, tag))
                .addCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        super.onDismissed(snackbar, event);
                        // DISMISS_EVENT_ACTION means Undo was tapped and restoreTag already ran,
                        // so the erase is skipped only in that case.
                        if (event != DISMISS_EVENT_ACTION) {
                            getPresenter().eraseTag(tag);
                        }
                    }

                    @Override
                    public void onShown(Snackbar snackbar) {
                        super.onShown(snackbar);
                        getPresenter().moveToTrashTag(tag);
                    }
                })
                .setAction(com.selvotro.cropper.R.string.text_undo, view -> getPresenter().restoreTag(tag))
                .show();
    }

    private void showRenameTagDialog(final String tag) {
        // The rename is sent only when the new name differs from the old one and passes
        // NameValidation for the "tag" kind; otherwise the dialog result is dropped.
        EditTextDialogCompat.show(getActivity(), com.selvotro.cropper.R.string.hint_title, tag, value -> {
            if (!tag.equals(value) && new NameValidation(getContext()).isNameValidate(value, "tag", null)) {
                getPresenter().renameTag(tag, value);
            }
        });
    }

    private void onShowToolbar() {
        ((ToolbarsStateInteraction) getContext()).showToolbars();
    }

    private void onHideToolbar() {
        ((ToolbarsStateInteraction) getContext()).hideToolbars();
    }

    @Override
    public void loadContentData() {
        getPresenter().loadList();
    }

    /**
     * Runs one second later and only when the host has a drawer that is closed, so the tooltip is
     * not drawn under an open drawer.
     */
    private void showCreateTagTooltip() {
        HandlerUtils.postDelayed(() -> {
            if ((getContext() instanceof IDrawerStateChange && !((IDrawerStateChange) getContext()).isDrawerOpen())) {

                // The tooltip is marked as shown before the menu item is looked up, so it is
                // attempted at most once even when the add item is missing.
                getPresenter().setCreateTagTooltipAsShowed();

                if (getToolbar2() != null) {
                    Menu menu = getToolbar2().getMenu();
                    if (menu != null) {
                        MenuItem item = menu.findItem(R.id.menu_add);
                        if (item != null) {
                            TooltipManager.showTooltipForToolbar(item, com.selvotro.cropper.R.string.tooltip_create_tag);
                        }
                    }
                }
            }
        }, 1000);
    }

    @Override
    public void inflateToolbar() {
        super.inflateToolbar();

        // Panel-1 modes get the menu icon, which initTabletPortraitPanel1 and
        // initTabletHorizontalPanel1 wire to toggle the drawer; standalone and portrait panel 2
        // get a back arrow; horizontal panel 2 gets no navigation icon. All modes use the same
        // toolbar2 menu.
        switch (getPanelMode()) {

            case STANDALONE:
                inflatePhone();
                break;
            case PORTRAIT_TABLET_PANEL_1:
                inflateTabletPortraitPanel1();
                break;
            case PORTRAIT_TABLET_PANEL_2:
                inflateTabletPortraitPanel2();
                break;
            case HORIZONTAL_TABLET_PANEL_1:
                inflateTabletHorizontalPanel1();
                break;
            case HORIZONTAL_TABLET_PANEL_2:
                inflateTabletHorizontalPanel2();
                break;
            default:
                inflatePhone();

        }
    }

    private void inflatePhone() {
        toolbar1.removeAllViews();
        toolbar1.setNavigation(co.lorretia.core.R.drawable.ic_arrow_back_light_24px);
        toolbar2.clearMenu();
        toolbar2.setMenu(R.menu.menu_tags_list_fragment_material);
    }

    private void inflateTabletPortraitPanel1() {
        toolbar1.removeAllViews();
        toolbar1.setNavigation(com.selvotro.cropper.R.drawable.ic_menu_light_24px);
        toolbar2.clearMenu();
        toolbar2.setMenu(R.menu.menu_tags_list_fragment_material);
    }

    private void inflateTabletPortraitPanel2() {
        toolbar1.removeAllViews();
        toolbar1.setNavigation(co.lorretia.core.R.drawable.ic_arrow_back_light_24px);
        toolbar2.clearMenu();
        toolbar2.setMenu(R.menu.menu_tags_list_fragment_material);
    }

    private void inflateTabletHorizontalPanel1() {
        toolbar1.removeAllViews();
        toolbar1.setNavigation(com.selvotro.cropper.R.drawable.ic_menu_light_24px);
        toolbar2.clearMenu();
        toolbar2.setMenu(R.menu.menu_tags_list_fragment_material);
    }

    private void inflateTabletHorizontalPanel2() {
        toolbar1.removeAllViews();
        toolbar1.setNavigation(null, null);
        toolbar2.clearMenu();
        toolbar2.setMenu(R.menu.menu_tags_list_fragment_material);
    }

    @Override
    public void loadToolbarsData() {
        super.loadToolbarsData();

        // Each mode sets the navigation click and menu listener matching the icon chosen in
        // inflateToolbar; panel-1 tablet modes toggle the drawer, the others go back.
        switch (getPanelMode()) {

            case STANDALONE:
                initPhone();
                break;
            case PORTRAIT_TABLET_PANEL_1:
                initTabletPortraitPanel1();
                break;
            case PORTRAIT_TABLET_PANEL_2:
                initTabletPortraitPanel2();
                break;
            case HORIZONTAL_TABLET_PANEL_1:
                initTabletHorizontalPanel1();
                break;
            case HORIZONTAL_TABLET_PANEL_2:
                initTabletHorizontalPanel2();
                break;
            default:
                initPhone();

        }

        // The add item uses a custom action view, so its own init callback, not only the menu
        // click, has to open the add-tag dialog.
        MenuItem addTagItem = getToolbar2().getMenu().findItem(R.id.menu_add);

        if(addTagItem != null) {
            CreateTagItemMenuView menuView = (CreateTagItemMenuView) addTagItem.getActionView();
            menuView.init(() -> showAddTagDialog());
        }

        selectCurrentTagsSortInToolbar();

        if (!getPresenter().isShowedCreateTagTooltip()) {
            showCreateTagTooltip();
        }

        // Runs last, so the toolbar2 click handler set inside it is installed after the per-mode
        // setup above.
        initSearchEditText();
    }

    private void initSearchEditText() {
        // Inflated with attachToRoot false and then added to toolbar1 explicitly with match-parent
        // size.
        View toolbarSearchView = LayoutInflater.from(getContext()).inflate(R.layout.v4_view_search_toolbar_edit_text, toolbar1.getToolbar(),false);
        etSearch = toolbarSearchView.findViewById(R.id.et_search_edit_text);

        etSearch.setText(getPresenter().getSearchQuery());
        etSearch.setQueryChangeListener(new SearchToolbarEditText.QueryChangeListener() {
            // Every text edit re-runs the search; a submitted query also hides the keyboard.
            @Override
            public void onTextChanged(String text) {
                getPresenter().searchQuery(text);
            }

            @Override
            public void onQueryChanged(String query) {
                KeyboardHelper.hide(getActivity());
                getPresenter().searchQuery(query);
            }
        });

        toolbar1.addView(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT), toolbarSearchView);

        // Flipping the flag makes exactly one of the calls below run its body and restores the
        // retained state: from false it becomes true and hideSearchBox shows the title; from true
        // it becomes false and showSearchBox reopens the search.
        isSearchMode = !isSearchMode;

        if (isSearchMode) {
            hideSearchBox();
        } else {
            showSearchBox();
        }

        toolbar2.setOnMenuItemClick(item -> {
            switch (item.getItemId()) {
                case R.id.menu_add:
                    showAddTagDialog();
                    break;
                case R.id.menu_close:
                    hideSearchBox();
                    break;
                case R.id.menu_search:
                    showSearchBox();
                    break;
                case R.id.menu_sort_az:
                    getPresenter().changeTagsSort(SortTypeUtil.SORT_AZ);
                    break;
                case R.id.menu_sort_za:
                    getPresenter().changeTagsSort(SortTypeUtil.SORT_ZA);
                    break;
            }
        });
    }

    /**
     * Guarded by isSearchMode so repeated calls do nothing; the add, search and sort items are
     * hidden and only close stays visible.
     */
    private void showSearchBox() {
        if (!isSearchMode) {
            isSearchMode = true;

            Menu menu = toolbar2.getMenu();

            MenuItem closeMenuItem = menu.findItem(R.id.menu_close);
            MenuItem addMenuItem = menu.findItem(R.id.menu_add);
            MenuItem searchMenuItem = menu.findItem(R.id.menu_search);
            MenuItem sortMenuItem = menu.findItem(R.id.menu_sort);

            closeMenuItem.setVisible(true);

            addMenuItem.setVisible(false);
            searchMenuItem.setVisible(false);
            sortMenuItem.setVisible(false);

            etSearch.setTypeface(null, Typeface.NORMAL);
            etSearch.setEnabled(true);
            etSearch.setText(getPresenter().getSearchQuery());

            // The cursor goes to the end of a restored non-blank query, e.g. "work" puts it at
            // index 4.
            if (StringUtils.isNotEmptyWithTrim(getPresenter().getSearchQuery())) {
                etSearch.setSelection(getPresenter().getSearchQuery().length());
            }

            etSearch.setVisibility(View.VISIBLE);
            etSearch.requestFocus();

            // The keyboard is shown after a 10 ms delay rather than directly after requestFocus.
            HandlerUtils.postDelayed(() -> KeyboardHelper.show(getContext()), 10);
        }
    }

    /**
     * Turns the same text field back into a disabled bold title and clears the presenter query;
     * the add item reappears only when the presenter allows editing.
     */
    private void hideSearchBox() {
        if (isSearchMode) {
            isSearchMode = false;

            Menu menu = toolbar2.getMenu();

            MenuItem closeMenuItem = menu.findItem(R.id.menu_close);
            MenuItem addMenuItem = menu.findItem(R.id.menu_add);
            MenuItem searchMenuItem = menu.findItem(R.id.menu_search);
            MenuItem sortMenuItem = menu.findItem(R.id.menu_sort);

            addMenuItem.setVisible(getPresenter().canEdit());
            searchMenuItem.setVisible(true);
            sortMenuItem.setVisible(true);
            closeMenuItem.setVisible(false);

            etSearch.setTypeface(null, Typeface.BOLD);
            etSearch.setEnabled(false);
            etSearch.setText(com.selvotro.cropper.R.string.text_tags_explorer_activity);

            getPresenter().searchQuery("");

            KeyboardHelper.hide(getActivity());

            if (llNoFindAnyFolderStub.getVisibility() != View.GONE) {
                llNoFindAnyFolderStub.setVisibility(View.GONE);
            }
        }
    }

    private void initPhone() {
        toolbar1.setNavigationOnIcoClickListener(() -> getActivity().onBackPressed());
        toolbar1.setOnMenuItemClick(onToolbarMenuItemClick);
    }

    private void initTabletPortraitPanel1() {
        toolbar1.setNavigationOnIcoClickListener(() -> ((IDrawerStateChange) getActivity()).changeDrawerLayoutState());
        toolbar1.setOnMenuItemClick(onToolbarMenuItemClick);
    }

    private void initTabletPortraitPanel2() {
        toolbar1.setNavigationOnIcoClickListener(() -> getActivity().onBackPressed());
        toolbar1.setOnMenuItemClick(onToolbarMenuItemClick);
    }

    private void initTabletHorizontalPanel1() {
        toolbar1.setNavigationOnIcoClickListener(() -> ((IDrawerStateChange) getActivity()).changeDrawerLayoutState());
        toolbar2.setOnMenuItemClick(onToolbarMenuItemClick);
    }

    private void initTabletHorizontalPanel2() {
        toolbar2.setOnMenuItemClick(onToolbarMenuItemClick);
    }

    private ToolbarLayoutView.OnMenuItemClick onToolbarMenuItemClick = item -> {
    };

    /**
     * Both sort items lose their icon first, then the active sort gets a check icon chosen for the
     * theme; a sort value other than A–Z or Z–A leaves both unmarked.
     */
    private void selectCurrentTagsSortInToolbar() {
        int icoRes;

        if (ThemeUtils.isDarkTheme()) {
            icoRes = com.selvotro.cropper.R.drawable.ic_actionbar_donewhite;
        } else {
            icoRes = com.selvotro.cropper.R.drawable.ic_actionbar_done;
        }

        Menu menu = toolbar2.getMenu();

        MenuItem itemSortAZ = menu.findItem(R.id.menu_sort_az);
        MenuItem itemSortZA = menu.findItem(R.id.menu_sort_za);

        itemSortAZ.setIcon(null);
        itemSortZA.setIcon(null);

        switch (SortTypeUtil.getTagSort()) {

            case SortTypeUtil.SORT_AZ:
                itemSortAZ.setIcon(icoRes);
                break;
            case SortTypeUtil.SORT_ZA:
                itemSortZA.setIcon(icoRes);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Because the fragment is retained, clearing the toolbar fields stops it from holding
        // views of a destroyed layout.
        toolbar1 = null;
        toolbar2 = null;
    }


    private void showAddTagDialog() {
        // A new tag is created only when the entered text passes NameValidation for the "tag"
        // kind.
        EditTextDialogCompat.show(getActivity(), com.selvotro.cropper.R.string.hint_title, com.selvotro.cropper.R.string.text_add_tag_change_tags_activity, null, text -> {
            if (new NameValidation(getContext()).isNameValidate(text, "tag", null))
                getPresenter().createNewTag(text);
        });
    }

    @Override
    public void onTagsListLoaded(List<TagObj> tags) {

        // Search branch: the selection stays if the current tag is still among the results,
        // otherwise it moves to the first result, or to null when nothing matched.
        if (isSearchMode && StringUtils.isNotEmptyWithTrim(getPresenter().getSearchQuery())) {

            if (tags.size() > 0) {
                if (getCurrentTag() == null) {
                    setCurrentSelectedTag(tags.get(0).getTitle());
                } else {
                    if (!containsTagTitle(tags, getCurrentTag())) {
                        setCurrentSelectedTag(tags.get(0).getTitle());
                    }
                }
            } else {
                setCurrentSelectedTag(null);
            }

            adapter.setSelection(getCurrentTag());
            // In search mode the query is passed with the items.
            adapter.swapItems(getPresenter().getSearchQuery(), tags);

            // In horizontal panel 1 the notes panel follows the selection: it opens the selected
            // tag's notes, or hides panel 2 when there is none.
            if (getPanelMode() == RxPanelHelper.MODE.HORIZONTAL_TABLET_PANEL_1) {
                if (getCurrentTag() != null) {
                    openTagNotes(getCurrentTag());
                    getPanelInteraction().showPanel2();
                } else {
                    getPanelInteraction().hidePanel2();
                }
            }

            if (getCurrentTag() == null) {

                if (llNoFindAnyFolderStub.getVisibility() != View.VISIBLE) {
                    llNoFindAnyFolderStub.setVisibility(View.VISIBLE);
                }

            } else {
                if (llNoFindAnyFolderStub.getVisibility() != View.GONE) {
                    llNoFindAnyFolderStub.setVisibility(View.GONE);
                }
            }

            // Search results use the no-match holder, so the general empty holder is forced off.
            updateEmptyHolderViewVisible(true);

        } else {

            // Normal branch: an empty list clears the selection; otherwise, if the presenter
            // reports the current tag as trashed or removed, the first tag becomes selected.
            if (tags.size() == 0) {
                setCurrentSelectedTag(null);
            } else {
                if (getPresenter().checkIfTagInTrashOrRemoved(getCurrentTag()) && tags.size() > 0) {
                    setCurrentSelectedTag(tags.get(0).getTitle());
                }
            }

            adapter.setSelection(getCurrentTag());
            adapter.swapItems(tags);

            if (getPanelMode() == RxPanelHelper.MODE.HORIZONTAL_TABLET_PANEL_1) {
                if (getCurrentTag() != null) {
                    openTagNotes(getCurrentTag());
                    getPanelInteraction().showPanel2();
                } else {
                    getPanelInteraction().hidePanel2();
                }
            }

            // The scroll waits 150 ms and targets one row above the tag, e.g. a new tag at
            // position 5 scrolls to 4 with offset 0 so one row above it stays in view; position 0
            // is left as is.
            if (StringUtils.isNotEmpty(scrollTag)) {
                HandlerUtils.postDelayed(() -> {
                    int position = adapter.getItemByTitle(scrollTag);
                    if (position > 0) {
                        position--;
                    }
                    ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
                    scrollTag = null;
                }, 150);
            }

            if (llNoFindAnyFolderStub.getVisibility() != View.GONE) {
                llNoFindAnyFolderStub.setVisibility(View.GONE);
            }
        }

        // Rechecks toolbar visibility against the refreshed list, since its scroll extent may have
        // changed.
        if (scrollListener != null) {
            scrollListener.invalidateVisible(recyclerView);
        }
    }

    /**
     * After a 10 ms delay, horizontal panel 1 gets a notes list and a note preview side by side;
     * other modes replace panel 1 with the tag's notes list in preview mode.
     */
    private void openTagsNotesWithPreview(String currentTag, String currentNoteId) {

        HandlerUtils.postDelayed(() -> {
            if (getPanelMode() == RxPanelHelper.MODE.HORIZONTAL_TABLET_PANEL_1) {
                NotesFragment notesList = NotesFragment.newTagNotesWithPreviewModeInstance(currentTag, currentNoteId, false);
                PreviewNoteFragment previewNote = PreviewNoteFragment.newInstance(currentNoteId, false);
                getPanelInteraction().setTwoPanels(notesList, previewNote);
            } else {
                getPanelInteraction().setPanel1(NotesFragment.newTagNotesWithPreviewModeInstance(currentTag, currentNoteId, false));
            }
        }, 10);
    }

    /**
     * Records the tag as selected and updates the notes panel only on tablet panel-1 layouts; in
     * other modes only the selection changes.
     */
    private void openTagNotes(final String currentTag) {

        setCurrentSelectedTag(currentTag);

        switch (getPanelMode()) {

            case PORTRAIT_TABLET_PANEL_1:
                ((MultiPanelInteraction) getContext()).setPanel2(NotesFragment.newTagNotesModeInstance(getCurrentTag()));
                break;
            case HORIZONTAL_TABLET_PANEL_1:
                Fragment panel2 = ((MultiPanelInteraction) getContext()).getPanel2();

                // An existing NotesFragment in panel 2 is reused; a new one is created only when
                // panel 2 is empty, not added, or of another type.
                if (panel2 == null || !panel2.isAdded() || !(panel2 instanceof NotesFragment)) {
                    ((MultiPanelInteraction) getContext()).setPanel2(NotesFragment.newTagNotesModeInstance(getCurrentTag()));
                } else {
                    // If panel 2 already reports this tag as its current one, reloading is
                    // skipped.
                    if (((NotesFragment) panel2).getCurrentTagId() != null && ((NotesFragment) panel2).getCurrentTagId().equals(getCurrentTag())) {
                        return;
                    }
                    ((NotesFragment) panel2).loadTagNotes(getCurrentTag());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public String getCurrentTag() {
        return currentSelectedTag;
    }

    private void setCurrentSelectedTag(String currentSelectedTag) {
        this.currentSelectedTag = currentSelectedTag;
    }

    /**
     * title must be non-null; the caller in onTagsListLoaded checks for null before calling.
     */
    private boolean containsTagTitle(List<TagObj> tags, String title) {
        for (TagObj tag : tags) {
            if (title.equals(tag.getTitle())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void changeBasisVisibility(boolean visibility) {
        // Returns early when the layout has no fab_basis view; a tap on it posts a
        // CollapseFabMenuEvent on the bus, and INVISIBLE keeps its layout space.
        View fabBasis = getView().findViewById(R.id.fab_basis);

        if (fabBasis == null) return;

        fabBasis.setOnClickListener(v -> Bus.post(new CollapseFabMenuEvent()));
        fabBasis.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Closes the drawer, updates the check icons, then reloads so the list shows the new order.
     */
    @Override
    public void onTagsSortChanged() {
        ((IDrawerStateChange) getActivity()).collapseDrawer();
        selectCurrentTagsSortInToolbar();
        getPresenter().loadList();
    }

    @Override
    public void onCurrentTagChanged(String tag) {
        setCurrentSelectedTag(tag);
        adapter.setSelection(tag);
    }

    @Override
    public void onNewTagCreated(String tagTitle) {
        ((IDrawerStateChange) getActivity()).collapseDrawer();

        // If the tag is found it is selected and queued in scrollTag; the reload below always
        // runs, and its onTagsListLoaded callback performs the scroll.
        TagObj newTag = getPresenter().getTag(tagTitle);

        if (newTag != null) {
            setCurrentSelectedTag(tagTitle);
            adapter.setSelection(tagTitle);

            scrollTag = newTag.getTitle();
            // On large screens the new tag's notes are opened at once.
            if (DeviceUtils.isLargeScreen(getContext())) {
                openTagNotes(tagTitle);
            }
        }

        getPresenter().loadList();
    }

    @Override
    public void onNewNoteCreated(String globalId) {
        OpenFragmentManager.openEditor(this, globalId);
    }

    @Override
    public void onChangeWorkSpace() {
        loadContentData();
        updateWorkSpaceUi();
    }

    private void updateWorkSpaceUi() {

        // Skipped in search mode, where the add item stays hidden until hideSearchBox resets it.
        if (getToolbar2() != null && !isSearchMode) {
            getToolbar2().getMenu().findItem(R.id.menu_add).setVisible(getPresenter().canEdit());
        }
    }


    @Override
    public boolean isNeedFullScreenMode() {
        // Full screen is requested while no tag is selected.
        return getCurrentTag() == null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // When the editor returns OK with a note id, the note is shown in preview under its first
        // tag; nothing opens if the note is missing, flagged as maybe in trash, or has no tags.
        if (resultCode == Activity.RESULT_OK &&
                requestCode == OpenFragmentManager.EDITOR_REQUEST_CODE && data != null) {

            String noteGlobalId = data.getStringExtra("note_global_id");

            NoteObj current = getPresenter().getNote(noteGlobalId);

            if (current != null && ! current.realmGet$isMaybeInTrash()) {

                if (current.getTagsList().size() > 0) {
                    openTagsNotesWithPreview(current.getTagsList().get(0), current.realmGet$globalId());
                }

            }
        }
    }

    @Override
    public boolean onBackPressed() {

        // An enabled search field means search mode is on, so Back first closes the search and
        // consumes the event.
        if (etSearch != null && etSearch.isEnabled()) {
            hideSearchBox();
            return true;
        }

        return super.onBackPressed();
    }
}
