/*
 * Shows the folder tree in a RecyclerView and turns user actions into presenter calls, while the
 * presenter reports results back through the FoldersView callbacks. A long press builds a context
 * menu whose entries depend on the folder's kind, and each entry leads to a dialog, a snackbar
 * with undo, or a direct presenter call. Toolbar setup runs in two stages: inflateToolbar picks
 * the navigation icon and menu for the panel mode, then loadToolbarsData wires their clicks, marks
 * the current sort and adds a search field, so it relies on the menu items the first stage set.
 * Three fields carry state between calls: currentFolderGlobalId, isSearchMode and
 * scrollToFolderId. onFoldersLoaded reads them to choose the selected folder, refill the adapter
 * and, on wide tablets, open that folder's notes in the second panel.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.folders;

import ablack13.blackhole_core.utils.DeviceUtils;
import ablack13.blackhole_core.utils.KeyboardHelper;
import ablack13.blackhole_core.utils.Logger;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.design.widget.BaseTransientBottomBar;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import co.lorretia.nimbusnote.fragment.notes.NotesFragment;
import co.lorretia.nimbusnote.views.colorselector.ColorSelectorDialog;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.material.v3.utils.ThemeUtils;
import com.taldevo.nimbusnote.material.v3.utils.TooltipManager;
import com.taldevo.nimbusnote.material.v4.adapters.FoldersListAdapter;
import com.taldevo.nimbusnote.material.v4.adapters.SelectableRecyclerAdapter;
import com.taldevo.nimbusnote.material.v4.db.tables.FolderObj;
import com.taldevo.nimbusnote.material.v4.db.tables.NoteObj;
import com.taldevo.nimbusnote.material.v4.interactions.DrawerStateChangeInteraction;
import com.taldevo.nimbusnote.material.v4.interactions.MultiPanelInteraction;
import com.taldevo.nimbusnote.material.v4.interactions.OneToolbarInteraction;
import com.taldevo.nimbusnote.material.v4.rx.RxPanelHelper;
import com.taldevo.nimbusnote.material.v4.ui.dialogs.BaseDialogCompat;
import com.taldevo.nimbusnote.material.v4.ui.dialogs.EditTextDialogCompat;
import com.taldevo.nimbusnote.material.v4.ui.dialogs.SharedLinkDialog;
import com.taldevo.nimbusnote.material.v4.ui.fragments.BasePanelFragment;
import com.taldevo.nimbusnote.material.v4.ui.fragments.manager.OpenFragmentManager;
import com.taldevo.nimbusnote.material.v4.ui.fragments.preview.PreviewNoteFragment;
import com.taldevo.nimbusnote.material.v4.ui.fragments.trash.TrashFragment;
import com.taldevo.nimbusnote.material.v4.ui.views.SearchToolbarEditText;
import com.taldevo.nimbusnote.material.v4.ui.views.ToolbarLayoutView;
import com.taldevo.nimbusnote.material.v4.utils.HandlerUtils;
import com.taldevo.nimbusnote.material.v4.utils.StringUtils;
import com.taldevo.nimbusnote.material.v4.utils.recycler.ScrollingListener;
import com.taldevo.nimbusnote.material.v4.views.SnackbarCompat;
import com.taldevo.nimbusnote.utils.DateTime;
import com.taldevo.nimbusnote.utils.NameValidation;
import com.taldevo.nimbusnote.utils.SortTypeUtil;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the FoldersView that FoldersPresenterImpl drives. As a FullscreenOptionalPanel1 it
 * answers through isNeedFullScreenMode whether it wants the whole screen, which is the case while
 * no folder is selected.
 */
public class FoldersFragment extends BasePanelFragment<FoldersView, FolderPresenter> implements FoldersView, MultiPanelInteraction.FullscreenOptionalPanel1 {

    /**
     * Action codes stored as values in the context-menu map built by showContextMenu; its item
     * callback switches on them, so each code must stay distinct.
     */
    private final int NEW_NOTE_IN_FOLDER = 1;
    private final int NEW_SUBFOLDER = 2;
    private final int CLEAR_MY_NOTES = 3;
    private final int RENAME_FOLDER = 4;
    private final int DELETE_FOLDER = 5;
    private final int GET_SHARED_LINK_FOLDER  = 6;
    private final int RESTORE_ALL_FROM_TRASH = 7;
    private final int EMPTY_TRASH = 8;
    private final int RESTORE_FROM_TRASH = 9;
    private final int ERASE_FROM_TRASH = 10;
    private final int FOLDER_COLOR = 11;

    private FoldersListAdapter adapter;
    private SearchToolbarEditText etSearch;
    /**
     * True while the toolbar shows the editable search field. showSearchBox and hideSearchBox
     * return early when it already matches, and onFoldersLoaded applies its search-only selection
     * rules only while it is true and the query is not blank.
     */
    private boolean isSearchMode;
    private RecyclerView recyclerView;
    /**
     * Global id of the folder treated as selected, or null for none. It is written from item
     * clicks, menu actions, presenter callbacks and onFoldersLoaded, and read by the adapter
     * highlight, the panel-2 routing and isNeedFullScreenMode.
     */
    private String currentFolderGlobalId;
    /**
     * Empty-result view. onFoldersLoaded shows it only when a non-blank search leaves no folder
     * selected, and hideSearchBox always hides it.
     */
    private View llNoFindAnyFolderStub;
    private void setCurrentFolderId(String currentFolderId) {
        this.currentFolderGlobalId = currentFolderId;
    }
    /**
     * One-shot scroll target set by onSubfolderCreated and onRootFolderCreated. The next
     * non-search onFoldersLoaded scrolls to it and then clears it.
     */
    private String scrollToFolderId;

    @Override
    public FolderPresenter createPresenter() {
        return new FoldersPresenterImpl();
    }

    public static FoldersFragment newInstance() {
        return new FoldersFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is created once per fragment instance with the application context;
        // configRecyclerView attaches it to each new RecyclerView.
        adapter = new FoldersListAdapter(getContext().getApplicationContext());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter lives as long as the fragment, not the view. Detaching it here drops the old
        // RecyclerView's link to it before configRecyclerView attaches it to the next view.
        recyclerView.setAdapter(null);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.v4_fragment_folders_list;
    }

    @Override
    public void initUI(View rootView) {
        recyclerView = rootView.findViewById(R.id.recyclerView);
        llNoFindAnyFolderStub = rootView.findViewById(R.id.ll_no_find_any_folders);

        configRecyclerView();
    }

    private void configRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The constructor flag is the inverse of DeviceUtils.isSmartScreen. The two callbacks
        // slide the shared toolbar container out of view or back as the list scrolls.
        recyclerView.addOnScrollListener(new ScrollingListener(!DeviceUtils.isSmartScreen(getContext())) {
            @Override
            public void onHideToolbarContainer() {
                onHideToolbar();
            }

            @Override
            public void onShowToolbarContainer() {
                onShowToolbar();
            }
        });
        adapter.setOnClickListener(new SelectableRecyclerAdapter.OnClickListener<FolderObj>() {
            @Override
            public void onItemClickListener(FolderObj item) {
                // Hides the keyboard, for example one left open by the search field, before the
                // folder's notes are opened.
                if (KeyboardHelper.isVisible(getContext())) {
                    KeyboardHelper.hide(getActivity());
                }
                // A plain tap selects and opens the folder through openFolderNotes, and a long
                // press opens the action menu for that folder.
                openFolderNotes(item.realmGet$globalId());
            }

            @Override
            public void onItemLongClickListener(FolderObj item) {
                showContextMenu(item.realmGet$globalId());
            }
        });
        // Offset 0 puts the item the adapter asks for at the very top edge of the list.
        adapter.setScrollTrashToTopListener(position -> {
            ((LinearLayoutManager)recyclerView.getLayoutManager()).scrollToPositionWithOffset(position,0);
        });
        recyclerView.setAdapter(adapter);
    }

    private void showContextMenu(String globalId) {
        // The LinkedHashMap keeps insertion order, so the dialog lists entries in the order they
        // are put. Keys are the localized labels, so two actions with identical label text would
        // merge into one entry.
        final Map<String, Integer> map = new LinkedHashMap<>();

        // The branches are checked in this order: the folder checkIfMyNotesFolder accepts, the
        // trash folder itself, a folder in trash or removed, then any other folder. The first
        // branch offers "clear" where the last offers "delete", and both add the shared-link entry
        // only when the presenter allows it.
        if (getPresenter().checkIfMyNotesFolder(globalId)){
            map.put(getString(R.string.text_create_new_note), NEW_NOTE_IN_FOLDER);
            map.put(getString(R.string.text_create_subfolder), NEW_SUBFOLDER);
            map.put(getString(R.string.folder_color), FOLDER_COLOR);
            map.put(getString(R.string.text_rename_folder), RENAME_FOLDER);
            map.put(getString(R.string.text_clear_folder), CLEAR_MY_NOTES);
            if (getPresenter().checkIfCanGetSharedLinkFolder(globalId)) {
                map.put(getString(R.string.text_get_shared_link), GET_SHARED_LINK_FOLDER);
            }
        } else if (getPresenter().checkIfTrashFolder(globalId)) {
            map.put(getString(R.string.text_restore_all), RESTORE_ALL_FROM_TRASH);
            map.put(getString(R.string.text_empty_trash), EMPTY_TRASH);
        }else if (getPresenter().checkIfFolderInTrashOrRemove(globalId)) {
            map.put(getString(R.string.text_restore), RESTORE_FROM_TRASH);
            map.put(getString(R.string.text_delete), ERASE_FROM_TRASH);
        } else {
            map.put(getString(R.string.text_create_new_note), NEW_NOTE_IN_FOLDER);
            map.put(getString(R.string.text_create_subfolder), NEW_SUBFOLDER);
            map.put(getString(R.string.folder_color), FOLDER_COLOR);
            map.put(getString(R.string.text_rename_folder), RENAME_FOLDER);
            map.put(getString(R.string.text_delete_folder), DELETE_FOLDER);
            if (getPresenter().checkIfCanGetSharedLinkFolder(globalId)) {
                map.put(getString(R.string.text_get_shared_link), GET_SHARED_LINK_FOLDER);
            }
        }

        // Copies the labels in map order, so the index the dialog reports maps back to its action
        // code through map.get(items[i]).
        Object[] objects = map.keySet().toArray();
        final String[] items = new String[objects.length];
        for (int i = 0; i < objects.length; i++) {
            items[i] = (String) objects[i];
        }

        BaseDialogCompat.getIntance(getContext())
                .items(items)
                .itemsCallback((materialDialog, view, i, charSequence) -> {
                    // Every label in items is a key of map, so the lookup returns a non-null code
                    // for the switch to unbox.
                    switch (map.get(items[i])) {
                        case NEW_NOTE_IN_FOLDER: {
                            // Marks and highlights the folder before asking the presenter to
                            // create the note; the presenter then reports back through
                            // onNewNoteCreated.
                            setCurrentFolderId(globalId);
                            adapter.setSelection(getContext(), globalId);
                            getPresenter().createNewNoteInFolder(globalId);
                            break;
                        }
                        case NEW_SUBFOLDER: {
                            showAddSubfolderDialog(globalId);
                            break;
                        }
                        case CLEAR_MY_NOTES: {
                            showCleanMyNotesFolderSnackbar();
                            break;
                        }
                        case RENAME_FOLDER: {
                            showRenameFolderDialog(globalId);
                            break;

                        }
                        case DELETE_FOLDER: {
                            showMoveFolderToTrashSnackbar(globalId);
                            break;

                        }
                        case GET_SHARED_LINK_FOLDER: {
                            getPresenter().shareFolder(globalId);
                            break;

                        }
                        case RESTORE_ALL_FROM_TRASH: {
                            showRestoreAllFromTrashDialog();
                            break;
                        }
                        case EMPTY_TRASH: {
                            showEraseTrashDialog();
                            break;
                        }
                        case RESTORE_FROM_TRASH: {
                            showRestoreFolderFromTrashDialog(globalId);
                            break;
                        }
                        case ERASE_FROM_TRASH: {
                            showEraseFolderFromTrashDialog(globalId);
                            break;
                        }
                        case FOLDER_COLOR: {
                            showChooseFolderColorDialog(globalId);
                            break;
                        }
                    }
                })
                .show();
    }

    /**
     * Empties the trash only when the positive button is pressed; cancelling leaves everything in
     * place.
     */
    private void showEraseTrashDialog() {
        BaseDialogCompat.getIntance(getContext())
                .content(R.string.dialog_erase_trash_content)
                .positiveText(getString(R.string.text_ok_change_tags_activity))
                .negativeText(getString(R.string.text_cancel))
                .positiveColorRes(R.color.primary)
                .negativeColorRes(R.color.primary)
                .onPositive((dialog, action) -> {
                    getPresenter().emptyTrash();
                })
                .show();
    }

    /**
     * Restores all trash content on confirmation. Unlike the other confirm dialogs, this one
     * leaves the button colors at their defaults.
     */
    private void showRestoreAllFromTrashDialog() {
        BaseDialogCompat.getIntance(getContext())
                .content(R.string.dialog_restore_all_from_trash)
                .positiveText(getString(R.string.text_ok_change_tags_activity))
                .negativeText(getString(R.string.text_cancel))
                .onPositive((dialog, action) -> {
                    getPresenter().restoreAllFromTrash();
                })
                .show();
    }

    private void showRestoreFolderFromTrashDialog(String globalId) {
        // The presenter proposes the parent the folder would go back to, but that id only shapes
        // the message; restoreFolderFromTrash receives just globalId. Example: a parent id of
        // "root", or an empty one (which yields a null folder), gives the generic text, while any
        // other id whose folder is found names that folder's title.
        String newParentId = getPresenter().getAvailableForRestoreFolderParentId(globalId);
        FolderObj folder;
        if (StringUtils.isEmpty(newParentId)) {
            folder = null;
        } else {
            folder = getPresenter().getFolder(newParentId);
        }
        BaseDialogCompat.getIntance(getContext())
                .content((!"root".equals(newParentId) && folder!=null) ? getString(R.string.text_restore_folder_in,folder.getTitle()) : getString(R.string.text_restore_folder))
                .positiveText(getString(R.string.text_ok_change_tags_activity))
                .negativeText(getString(R.string.text_cancel))
                .positiveColorRes(R.color.primary)
                .negativeColorRes(R.color.primary)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        getPresenter().restoreFolderFromTrash(globalId);
                    }
                })
                .show();
    }

    private void showEraseFolderFromTrashDialog(String globalId) {
        BaseDialogCompat.getIntance(getContext())
                .content(getString (R.string.dialog_erase_folder_from_trash,getPresenter().getFolder(globalId).getTitle()))
                .positiveText(getString(R.string.text_ok_change_tags_activity))
                .negativeText(getString(R.string.text_cancel))
                .positiveColorRes(R.color.primary)
                .negativeColorRes(R.color.primary)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        getPresenter().eraseFolderFromTrash(globalId);
                    }
                })
                .show();

    }

    private void showChooseFolderColorDialog(String globalId) {
        // Opens a color picker for this folder. The picked color first makes the folder current
        // and is then saved through the presenter.
        ColorSelectorDialog.Companion.getForFolderInstance(
                getContext(),
                globalId,
                color -> {
                    setCurrentFolderId(globalId);
                    getPresenter().updateFolderColor(globalId, color);
                    // The callback's return type requires a value, so null is returned.
                    return null;
                }
        ).show();
    }

    private void showCleanMyNotesFolderSnackbar() {
        // The timestamp is taken before the snackbar appears, so undo can ask the presenter to
        // restore what was moved to trash from that moment on.
        final long dateMoveToTrashInSec = DateTime.getCurrentTimeInSeconds();
        SnackbarCompat.getInstance(
                getContext(),
                getString(R.string.text_folder_cleaned, getPresenter().getFolder("default").getTitle())
        )
                .addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>() {
                    @Override
                    public void onShown(Snackbar transientBottomBar) {
                        super.onShown(transientBottomBar);
                        // The move happens when the snackbar becomes visible, not when the menu
                        // entry is tapped, so the undo action always follows a completed move.
                        getPresenter().moveToTrashMyNotesFolderData();
                    }
                })
                .setAction(R.string.text_undo, v -> getPresenter().restoreMyNotesDataFromTrash(dateMoveToTrashInSec))
                .show();
    }

    /**
     * Uses the same show-then-undo pattern as the clean snackbar. The folder is trashed in
     * onShown, and undo calls restoreFolderFromTrash with the same id.
     */
    private void showMoveFolderToTrashSnackbar(String globalId) {
        SnackbarCompat.getInstance(
                getContext(),
                getString(R.string.text_folder_deleted, getPresenter().getFolder(globalId).getTitle())
        )
                .addCallback(new Snackbar.Callback() {
                    @Override
                    public void onShown(Snackbar snackbar) {
                        super.onShown(snackbar);
                        getPresenter().moveFolderToTrash(globalId);
                    }
                })
                .setAction(R.string.text_undo, v -> getPresenter().restoreFolderFromTrash(globalId))
                .show();
    }

    private void onShowToolbar() {
        // Posted to the list's message queue so the animation starts after the current scroll
        // callback returns. The context must implement OneToolbarInteraction for the cast to
        // succeed.
        recyclerView.post(() -> {
            View toolbarContainer = ((OneToolbarInteraction) getContext()).getOneToolbarContainer();
            if (toolbarContainer != null) {
                toolbarContainer.animate()
                        .translationY(0)
                        .setInterpolator(new DecelerateInterpolator(2));
            }
        });
    }

    private void onHideToolbar() {
        recyclerView.post(() -> {
            View toolbarContainer = ((OneToolbarInteraction) getContext()).getOneToolbarContainer();
            if (toolbarContainer != null) {
                // Moves the container up by exactly its own height. Example: a 168 px container
                // goes to translationY -168, fully above its normal position; onShowToolbar
                // animates it back to 0.
                toolbarContainer.animate()
                        .translationY(-toolbarContainer.getHeight())
                        .setInterpolator(new AccelerateInterpolator(2));
            }
        });
    }

    @Override
    public void loadContentData() {
        // The tooltip check runs before the presenter loads the list, so the tooltip is scheduled
        // before any folders arrive.
        if (isNeedToShowCreateSubfolderTooltip()) {
            showCreateSubfolderTooltip();
        }
        getPresenter().loadList();
    }

    private boolean isNeedToShowCreateSubfolderTooltip() {
        return getPresenter().isNeedToShowCreateSubfolderTooltip();
    }

    private void showCreateSubfolderTooltip() {
        // No bottom offset on smart screens; elsewhere 72 dp is converted to pixels, so the
        // tooltip sits above the bottom area.
        int bottomOffset = DeviceUtils.isSmartScreen(getContext()) ? 0 : DeviceUtils.getRealPixelsFromDp(72);
        // After one second the tooltip shows only if the drawer host reports a closed drawer. The
        // "need to show" flag is flipped only then, so a skipped tooltip is tried again on a later
        // load.
        HandlerUtils.postDelayed(() -> {
            if (getContext() instanceof DrawerStateChangeInteraction
                    && !((DrawerStateChangeInteraction) getContext()).isDrawerOpen()) {
                getPresenter().invertNeedToShowCreateSubfolderTooltip();
                TooltipManager.showTooltipAsSnackbar(getView(), R.string.text_folders_tooltip_create_subfolder, R.string.text_got_it, bottomOffset);
            }
        }, 1000);
    }

    @Override
    public void inflateToolbar() {
        super.inflateToolbar();
        // Each panel mode gets its navigation icon and the same toolbar2 menu; unknown modes fall
        // back to the phone layout.
        switch (getPanelMode()) {
            case STANDALONE: {
                inflatePhone();
                break;
            }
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
                break;
        }
    }

    @Override
    public void loadToolbarsData() {
        super.loadToolbarsData();
        // There is no case for HORIZONTAL_TABLET_PANEL_2, so that mode falls to initPhone. The
        // sort marks and search field set up below need the menu items that inflateToolbar added
        // to toolbar2.
        switch (getPanelMode()) {
            case STANDALONE: {
                initPhone();
                break;
            }
            case PORTRAIT_TABLET_PANEL_1:
                initTabletPortraitPanel1();
                break;
            case PORTRAIT_TABLET_PANEL_2:
                initTabletPortraitPanel2();
                break;
            case HORIZONTAL_TABLET_PANEL_1:
                initTabletHorizontalPanel1();
                break;
            default:
                initPhone();
                break;
        }
        selectCurrentFoldersSortInToolbar();
        initSearchEditText();
    }


    private void initSearchEditText() {
        // Inflated against toolbar1's Toolbar so layout params resolve, but not attached; addView
        // below adds it to toolbar1.
        View toolbarSearchView = LayoutInflater.from(getContext()).inflate(R.layout.v4_view_search_toolbar_edit_text, toolbar1.getToolbar(), false);
        etSearch = toolbarSearchView.findViewById(R.id.et_search_edit_text);
        // Starts from the query the presenter holds, so a search survives the toolbar being
        // rebuilt.
        etSearch.setText(getPresenter().getSearchQuery());

        etSearch.setQueryChangeListener(new SearchToolbarEditText.QueryChangeListener() {
            @Override
            public void onTextChanged(String query) {
                // Each text change is forwarded at once; a committed query also hides the keyboard
                // before being forwarded.
                getPresenter().searchQuery(query);
            }

            @Override
            public void onQueryChanged(String query) {
                KeyboardHelper.hide(getActivity());
                getPresenter().searchQuery(query);
            }
        });

        toolbar1.addView(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                ),
                toolbarSearchView
        );

        // Flip the flag so the call below restores the previous search state
        isSearchMode = !isSearchMode;
        // Example trace: on first load isSearchMode is false and is flipped to true, so
        // hideSearchBox passes its guard and sets the bold title state. If the fragment was
        // searching, the flag flips to false and showSearchBox reopens the field with the stored
        // query.
        if (isSearchMode) {
            hideSearchBox();
        } else {
            showSearchBox();
        }

        // Sort codes 8, 1 and 2 are the same values selectCurrentFoldersSortInToolbar matches
        // against SortTypeUtil.getFolderSort.
        toolbar2.setOnMenuItemClick(item -> {
            switch (item.getItemId()) {
                case R.id.menu_search: {
                    showSearchBox();
                    break;
                }
                case R.id.menu_close: {
                    hideSearchBox();
                    break;
                }
                case R.id.menu_add: {
                    showAddRootFolderDialog();
                    break;
                }
                case R.id.menu_sort_19: {
                    getPresenter().changeFoldersSort(8);
                    break;
                }
                case R.id.menu_sort_az: {
                    getPresenter().changeFoldersSort(1);
                    break;
                }
                case R.id.menu_sort_za: {
                    getPresenter().changeFoldersSort(2);
                    break;
                }
            }
        });
    }

    /**
     * In search mode, close is the only visible menu item. The field is enabled in normal type
     * with the stored query, and the cursor goes to the end when the query is not blank.
     */
    private void showSearchBox() {
        if (isSearchMode) return;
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
        if (StringUtils.isNotEmptyWithTrim(getPresenter().getSearchQuery())) {
            etSearch.setSelection(getPresenter().getSearchQuery().length());
        }
        etSearch.setVisibility(View.VISIBLE);
        etSearch.requestFocus();
        // The keyboard is requested 10 ms after requestFocus rather than in the same call.
        HandlerUtils.postDelayed(() -> KeyboardHelper.show(getContext()), 10);
    }

    /**
     * Turns the field back into a disabled bold label showing the screen title and shows the add,
     * search and sort items again.
     */
    private void hideSearchBox() {
        if (!isSearchMode) return;
        isSearchMode = false;

        Menu menu = toolbar2.getMenu();
        MenuItem closeMenuItem = menu.findItem(R.id.menu_close);
        MenuItem addMenuItem = menu.findItem(R.id.menu_add);
        MenuItem searchMenuItem = menu.findItem(R.id.menu_search);
        MenuItem sortMenuItem = menu.findItem(R.id.menu_sort);

        addMenuItem.setVisible(true);
        searchMenuItem.setVisible(true);
        sortMenuItem.setVisible(true);
        closeMenuItem.setVisible(false);

        etSearch.setTypeface(null, Typeface.BOLD);
        etSearch.setEnabled(false);
        etSearch.setText(R.string.text_folders_explorer_activity);
        // Clearing the presenter's query means the next list load and a later showSearchBox both
        // start from an empty search.
        getPresenter().searchQuery("");
        KeyboardHelper.hide(etSearch);
        if (llNoFindAnyFolderStub != null && llNoFindAnyFolderStub.getVisibility()!=View.GONE){
            llNoFindAnyFolderStub.setVisibility(View.GONE);
        }
    }

    /**
     * Each inflate variant first removes toolbar1's views, including the search field that
     * initSearchEditText adds on every load, so repeated toolbar setup does not stack copies.
     */
    private void inflatePhone() {
        toolbar1.removeAllViews();
        toolbar1.setNavigation(R.drawable.ic_arrow_back_light_24px);
        toolbar2.clearMenu();
        toolbar2.setMenu(R.menu.menu_folders_list_fragment_material);
    }

    private void inflateTabletPortraitPanel1() {
        toolbar1.removeAllViews();
        // Panel-1 tablet modes use the menu icon, which initTabletPortraitPanel1 and
        // initTabletHorizontalPanel1 wire to the drawer; phone and portrait panel 2 use a back
        // arrow.
        toolbar1.setNavigation(R.drawable.ic_menu_light_24px);
        toolbar2.clearMenu();
        toolbar2.setMenu(R.menu.menu_folders_list_fragment_material);
    }

    private void inflateTabletPortraitPanel2() {
        toolbar1.removeAllViews();
        toolbar1.setNavigation(R.drawable.ic_arrow_back_light_24px);
        toolbar2.clearMenu();
        toolbar2.setMenu(R.menu.menu_folders_list_fragment_material);
    }

    private void inflateTabletHorizontalPanel1() {
        toolbar1.removeAllViews();
        toolbar1.setNavigation(R.drawable.ic_menu_light_24px);
        toolbar2.clearMenu();
        toolbar2.setMenu(R.menu.menu_folders_list_fragment_material);
    }

    private void inflateTabletHorizontalPanel2() {
        toolbar1.removeAllViews();
        // The horizontal second panel gets no navigation icon.
        toolbar1.setNavigation(null, null);
        toolbar2.clearMenu();
        toolbar2.setMenu(R.menu.menu_folders_list_fragment_material);

    }

    private void initPhone() {
        // The back arrow hands over to the activity's back handling, which reaches this fragment's
        // onBackPressed below.
        toolbar1.setNavigationOnIcoClickListener(() -> getActivity().onBackPressed());
    }

    private void initTabletPortraitPanel1() {
        // Toggles the drawer, so the hosting activity must implement DrawerStateChangeInteraction
        // or this cast fails.
        toolbar1.setNavigationOnIcoClickListener(() -> ((DrawerStateChangeInteraction) getActivity()).changeDrawerLayoutState());
    }

    private void initTabletPortraitPanel2() {
        toolbar1.setNavigationOnIcoClickListener(() -> getActivity().onBackPressed());
    }

    private void initTabletHorizontalPanel1() {
        toolbar1.setNavigationOnIcoClickListener(() -> ((DrawerStateChangeInteraction) getActivity()).changeDrawerLayoutState());
    }

    /**
     * Handles add and the three sort items the same way as the listener set in initSearchEditText,
     * without the search and close items.
     */
    private ToolbarLayoutView.OnMenuItemClick onToolbarMenuItemClick = item -> {
        switch (item.getItemId()) {
            case R.id.menu_add: {
                showAddRootFolderDialog();
                break;
            }
            case R.id.menu_sort_19: {
                getPresenter().changeFoldersSort(8);
                break;
            }
            case R.id.menu_sort_az: {
                getPresenter().changeFoldersSort(1);
                break;
            }
            case R.id.menu_sort_za: {
                getPresenter().changeFoldersSort(2);
                break;
            }
        }
    };

    private void selectCurrentFoldersSortInToolbar() {
        // The checkmark drawable follows the theme, white for dark and the regular one otherwise.
        @DrawableRes int icoRes;
        if (ThemeUtils.isDarkTheme()) {
            icoRes = R.drawable.ic_actionbar_donewhite;
        } else {
            icoRes = R.drawable.ic_actionbar_done;
        }

        Menu menu = toolbar2.getMenu();

        MenuItem itemSort19 = menu.findItem(R.id.menu_sort_19);
        MenuItem itemSortAZ = menu.findItem(R.id.menu_sort_az);
        MenuItem itemSortZA = menu.findItem(R.id.menu_sort_za);

        // All three icons are cleared first, so exactly one item is marked for sort codes 8, 1 and
        // 2, and none for any other value.
        itemSort19.setIcon(null);
        itemSortAZ.setIcon(null);
        itemSortZA.setIcon(null);

        switch (SortTypeUtil.getFolderSort()) {
            case 8: {
                itemSort19.setIcon(icoRes);
                break;
            }
            case 1: {
                itemSortAZ.setIcon(icoRes);
                break;
            }
            case 2: {
                itemSortZA.setIcon(icoRes);
                break;
            }
        }
    }

    private void showAddSubfolderDialog(String parentId) {
        // The entered name is checked as a "folder" under parentId; the subfolder is created only
        // when validation passes, otherwise nothing is created.
        EditTextDialogCompat.show(
                getActivity(),
                R.string.hint_title,
                R.string.add_subfolder,
                null,
                text -> {
                    NameValidation nameValidation = new NameValidation(getContext());
                    if (nameValidation.isNameValidate(text, "folder", parentId)) {
                        getPresenter().createNewSubfolder(text, parentId);
                    }
                }
        );
    }

    private void showAddRootFolderDialog() {
        EditTextDialogCompat.show(
                getActivity(),
                R.string.text_add_folder_folder_list_activity,
                text -> {
                    NameValidation nameValidation = new NameValidation(getContext());
                    // Root folders are validated against the parent id "root".
                    if (nameValidation.isNameValidate(text, "folder", "root")) {
                        getPresenter().createNewRootFolder(text);
                    }
                }
        );
    }

    private void showRenameFolderDialog(String globalId) {
        FolderObj folderObj = getPresenter().getFolder(globalId);
        // Without the folder there is no current title to prefill, so no dialog opens.
        if (folderObj == null) return;
        EditTextDialogCompat.show(
                getActivity(),
                R.string.hint_title,
                R.string.text_rename_folder,
                folderObj.getTitle(),
                text -> {
                    // An unchanged title skips both validation and the rename. A new title is
                    // validated against the folder's own parent, so the name check sees its
                    // siblings.
                    if (!folderObj.getTitle().equals(text)) {
                        NameValidation nameValidation = new NameValidation(getContext());
                        if (nameValidation.isNameValidate(text, "folder", folderObj.realmGet$parentId())) {
                            getPresenter().renameFolder(globalId, text);
                        }
                    }
                }
        );
    }

    @Override
    protected boolean isNeedRetainInstance() {
        return true;
    }

    @Override
    public void onFoldersLoaded(List<FolderObj> folders) {
        Logger.d("onFoldersLoaded", "getPresenter().getSearchQuery()" + getPresenter().getSearchQuery());
        // Search results keep the current folder if it is among them, otherwise the first result
        // is taken; no results means no selection. Example: results [A, B] with current C selects
        // A, and with current B keeps B.
        if (isSearchMode && StringUtils.isNotEmptyWithTrim(getPresenter().getSearchQuery())) {
            if (folders.size() > 0) {
                if (getCurrentFolderId() != null) {
                    boolean isExist = false;
                    for (FolderObj folder : folders) {
                        if (folder.realmGet$globalId().equals(getCurrentFolderId())) {
                            isExist = true;
                            break;
                        }
                    }

                    if (!isExist) {
                        setCurrentFolderId(folders.get(0).realmGet$globalId());
                    }
                } else {
                    setCurrentFolderId(folders.get(0).realmGet$globalId());
                }
            } else {
                setCurrentFolderId(null);
            }
            adapter.setSelection(getContext(), getCurrentFolderId());
            adapter.swapItems(getContext(), getPresenter().getSearchQuery(), folders);

            // On the wide tablet's first panel, a search result opens its notes and shows panel 2,
            // while an empty search hides panel 2.
            if (getPanelMode() == RxPanelHelper.MODE.HORIZONTAL_TABLET_PANEL_1) {
                if (getCurrentFolderId() != null) {
                    openFolderNotes(getCurrentFolderId());
                    getPanelInteraction().showPanel2();
                } else {
                    getPanelInteraction().hidePanel2();
                }
            }

            if (getCurrentFolderId() == null) {
                if (llNoFindAnyFolderStub.getVisibility()!=View.VISIBLE) {
                    llNoFindAnyFolderStub.setVisibility(View.VISIBLE);
                }
            } else {
                if (llNoFindAnyFolderStub.getVisibility()!=View.GONE) {
                    llNoFindAnyFolderStub.setVisibility(View.GONE);
                }
            }
        } else {
            // Outside search, a missing current folder or one in trash is replaced by the first
            // folder. With an empty list the old value stays, whether null or trashed.
            if (getCurrentFolderId() == null || getPresenter().checkIfFolderInTrashOrRemove(getCurrentFolderId())) {
                if (folders.size() > 0 ) {
                    setCurrentFolderId(folders.get(0).realmGet$globalId());
                }
            }
            adapter.setSelection(getContext(), getCurrentFolderId());
            adapter.swapItems(getContext(), getPresenter().getSearchQuery(), folders);
            // On the wide tablet the current folder's notes are opened after every non-search
            // load.
            if (getPanelMode() == RxPanelHelper.MODE.HORIZONTAL_TABLET_PANEL_1) {
                openFolderNotes(getCurrentFolderId());
            }

            if (StringUtils.isNotEmptyWithTrim(scrollToFolderId)) {
                // Scrolls one row above the target so the item before it stays visible. Example: a
                // target at position 5 scrolls to 4, and position 0 is kept. The scroll is posted
                // 150 ms after the adapter swap, and clearing the id makes it happen once.
                final Runnable scrollToFolderRunnable = () -> {
                        int positionByGlobalId = adapter.getItemByGlobalId(scrollToFolderId);
                        if (positionByGlobalId > 0){
                            positionByGlobalId -=1;
                        }
                    ((LinearLayoutManager)recyclerView.getLayoutManager()).scrollToPositionWithOffset(positionByGlobalId,0);
                    scrollToFolderId = null;
                };
                HandlerUtils.postDelayed(scrollToFolderRunnable, 150);
            }

            if (llNoFindAnyFolderStub.getVisibility()!=View.GONE) {
                llNoFindAnyFolderStub.setVisibility(View.GONE);
            }
        }
    }

    private void openFolderNotes(String globalId) {
        setCurrentFolderId(globalId);
        // The trash folder and any folder in trash or removed both route to TrashFragment, and
        // every other folder routes to NotesFragment.
        boolean isTrashBlockFolder = getPresenter().checkIfTrashFolder(globalId) || getPresenter().checkIfFolderInTrashOrRemove(globalId);

        switch (getPanelMode()) {
            case PORTRAIT_TABLET_PANEL_1:
                // Portrait tablets always replace panel 2 with a fresh fragment.
                if (isTrashBlockFolder) {
                    ((MultiPanelInteraction) getContext()).setPanel2(TrashFragment.newInstance(getCurrentFolderId()));
                } else {
                    ((MultiPanelInteraction) getContext()).setPanel2(NotesFragment.newFolderNotesModeInstance(getCurrentFolderId()));
                }
                break;
            case HORIZONTAL_TABLET_PANEL_1:
                // The wide tablet reuses the panel-2 fragment when it is attached and of the right
                // type, reloading it only if it shows a different folder; otherwise it installs a
                // new one. In other modes only the current id changes.
                Fragment fragment = getPanelInteraction().getPanel2();

                if (isTrashBlockFolder) {
                    if (fragment != null && fragment.isAdded() && (fragment instanceof TrashFragment)) {
                        if (!((TrashFragment) fragment).getCurrentFolderId().equals(getCurrentFolderId())) {
                            ((TrashFragment)getPanelInteraction().getPanel2()).loadFolderNotes(getCurrentFolderId());
                        }
                    } else {
                        getPanelInteraction().setPanel2(TrashFragment.newInstance(getCurrentFolderId()));
                    }
                } else {
                    if (fragment != null && fragment.isAdded() && (fragment instanceof NotesFragment)) {
                        if (!((NotesFragment) fragment).getCurrentFolderId().equals(getCurrentFolderId())) {
                            ((NotesFragment)getPanelInteraction().getPanel2()).loadFolderNotes(getCurrentFolderId());
                        }
                    } else {
                        getPanelInteraction().setPanel2(NotesFragment.newFolderNotesModeInstance(getCurrentFolderId()));
                    }
                }

                break;
        }
    }

    @Override
    public String getCurrentFolderId() {
        return currentFolderGlobalId;
    }

    @Override
    public void changeBasisVisibility(boolean isVisible){
        // The basis button may be missing from the layout. INVISIBLE hides it but keeps its space,
        // and a click asks the presenter to invert the basis.
        final View view = getView().findViewById(R.id.fab_basis);
        if (view != null) {
            view.setOnClickListener(v-> getPresenter().invertBasis());
            view.setVisibility(isVisible?View.VISIBLE:View.INVISIBLE);
        }
    }

    @Override
    public void onFoldersSortChanged() {
        ((DrawerStateChangeInteraction)getActivity()).collapseDrawer();
        selectCurrentFoldersSortInToolbar();
        getPresenter().loadList();
    }

    @Override
    public void onCurrentFolderChanged(String globalId) {
        // Updates the selection and highlight without opening the folder's notes.
        setCurrentFolderId(globalId);
        adapter.setSelection(getContext(), getCurrentFolderId());
    }

    @Override
    public void onNewNoteCreated(String globalId) {
        ((DrawerStateChangeInteraction)getActivity()).collapseDrawer();
        setCurrentFolderId(globalId);
        OpenFragmentManager.openEditor(this, globalId);
    }

    @Override
    public void onSubfolderCreated(String globalId) {
        ((DrawerStateChangeInteraction)getActivity()).collapseDrawer();
        setCurrentFolderId(globalId);
        adapter.setSelection(getContext(), globalId);
        // Setting the scroll target makes the next non-search onFoldersLoaded scroll the new
        // folder into view.
        scrollToFolderId = globalId;
    }

    @Override
    public void onRootFolderCreated(String globalId) {
        ((DrawerStateChangeInteraction)getActivity()).collapseDrawer();
        setCurrentFolderId(globalId);
        adapter.setSelection(getContext(), globalId);
        // Same flow as a new subfolder: select and highlight now, scroll on the next load.
        scrollToFolderId = globalId;
    }

    @Override
    public void onAfterRenameFolder(String globalId) {
        ((DrawerStateChangeInteraction)getActivity()).collapseDrawer();
        setCurrentFolderId(globalId);
        adapter.setSelection(getContext(), globalId);
        // Only large screens reopen the renamed folder's notes, which openFolderNotes routes
        // according to the panel mode.
        if (DeviceUtils.isLargeScreen(getContext())) {
            openFolderNotes(globalId);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored.
        if (resultCode != Activity.RESULT_OK) return;

        switch (requestCode) {
            case OpenFragmentManager.EDITOR_REQUEST_CODE: {
                Logger.d("onActivityResult", "currentFolder: " + getCurrentFolderId());
                if (data != null) {
                    String globalId = data.getStringExtra("note_global_id");
                    NoteObj noteObj = getPresenter().getNote(globalId);
                    // The editor returns the note's id. A note that no longer exists or may be in
                    // trash opens nothing; otherwise its parent folder opens with the note
                    // previewed.
                    if (noteObj == null || noteObj.realmGet$isMaybeInTrash()) return;
                    openFolderNotesWithPreview(noteObj.realmGet$parentId(), noteObj.realmGet$globalId());
                }
            }
            break;
        }
    }

    private void openFolderNotesWithPreview(String parentId, String noteGlobalId) {
        // Posted with a 10 ms delay. The wide tablet fills both panels with the notes list and the
        // note preview; other modes replace panel 1 with the notes list in preview mode.
        HandlerUtils.postDelayed(() -> {
            if (getPanelMode() == RxPanelHelper.MODE.HORIZONTAL_TABLET_PANEL_1) {
                NotesFragment fragment1 = NotesFragment.newFolderNotesWithPreviewModeInstance(parentId, noteGlobalId, false);
                PreviewNoteFragment fragment2 = PreviewNoteFragment.newInstance(noteGlobalId, false);
                getPanelInteraction().setTwoPanels(fragment1, fragment2);
            } else {
                getPanelInteraction().setPanel1(NotesFragment.newFolderNotesWithPreviewModeInstance(parentId, noteGlobalId, false));
            }
        }, 10);
    }

    @Override
    public void onGetFolderSharedLink(String url) {
        SharedLinkDialog.show(getContext(), url);
    }

    @Override
    public boolean isNeedFullScreenMode() {
        // Asks for full screen exactly while no folder is selected.
        return getCurrentFolderId() == null;
    }

    @Override
    public boolean onBackPressed() {
        // The field is enabled only in search mode, so back closes the search first and consumes
        // the press; otherwise the base class decides.
        if (etSearch != null && etSearch.isEnabled()) {
            hideSearchBox();
            return true;
        } else {
            return super.onBackPressed();
        }
    }
}
