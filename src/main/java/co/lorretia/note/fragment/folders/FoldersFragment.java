/*
 * Shows the workspace's folder list in a RecyclerView and routes every folder action (create,
 * rename, color, trash, share, shortcut, transfer to another workspace) to the FolderPresenter,
 * which answers through the FoldersView callbacks further down. The presenter's loadList result
 * arrives in onFoldersLoaded, which settles currentFolderGlobalId; that field then drives the
 * adapter's highlighted row, which fragment opens in tablet panel 2, and whether the panel asks
 * for full screen. Toolbar setup runs in two steps: inflateToolbar sets the navigation icon and
 * the toolbar2 menu, and loadToolbarsData then looks up items in that menu for sort checkmarks and
 * search mode. The search field and isSearchMode switch together between a bold disabled title and
 * an editable query box.
 */
package co.lorretia.note.fragment.folders;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import androidx.annotation.Nullable;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import co.lorretia.core.interaction.MultiPanelInteraction;
import co.lorretia.core.interaction.OneToolbarInteraction;
import co.lorretia.core.interaction.RxPanelHelper;
import co.lorretia.core.ui.base.fragment.BasePanelFragment;
import co.lorretia.core.ui.dialog.BaseDialogCompat;
import co.lorretia.core.ui.dialog.EditTextDialogCompat;
import co.lorretia.core.ui.view.SnackbarCompat;
import co.lorretia.core.utils.DeviceUtils;
import co.lorretia.core.utils.HandlerUtils;
import co.lorretia.core.utils.KeyboardHelper;
import co.lorretia.core.utils.Logger;
import co.lorretia.core.utils.StringUtils;
import co.lorretia.core.utils.ThemeUtils;
import co.lorretia.nimbusnote.fragment.notes.NotesFragment;
import co.lorretia.nimbusnote.views.colorselector.ColorSelectorDialog;
import co.lorretia.note.adapter.FoldersListAdapter;
import co.lorretia.note.adapter.SelectableRecyclerAdapter;
import co.lorretia.note.app.App;
import co.lorretia.note.app.WorkSpaceManager;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.tables.FolderObj;
import co.lorretia.note.db.tables.NoteObj;
import co.lorretia.note.dialog.SharedLinkDialog;
import co.lorretia.note.fragment.OpenFragmentManager;
import co.lorretia.note.fragment.preview.PreviewNoteFragment;
import co.lorretia.note.fragment.trash.TrashFragment;
import co.lorretia.note.utils.DateTime;
import co.lorretia.note.utils.NameValidation;
import co.lorretia.note.utils.SortTypeUtil;
import co.lorretia.note.utils.TooltipManager;
import co.lorretia.note.utils.recycler.ScrollingListener;
import co.lorretia.note.view.SearchToolbarEditText;
import co.lorretia.note.view.interfaces.IDrawerStateChange;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bvblogic.nimbusnote.R;
import com.norneno.nimbussdk.net.beans.enums.TransferMode;
import com.norneno.nimbussdk.net.beans.enums.TransferType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FoldersFragment extends BasePanelFragment<FoldersView, FolderPresenter> implements FoldersView, MultiPanelInteraction.FullscreenOptionalPanel1 {
    /**
     * Action codes for the long-press menu; showContextMenu maps each label string to one of these
     * and the dialog callback switches on it, so the codes only need to differ from each other.
     */
    private final int NEW_NOTE_IN_FOLDER = 1;
    private final int NEW_SUBFOLDER = 2;
    private final int CLEAR_MY_NOTES = 3;
    private final int RENAME_FOLDER = 4;
    private final int DELETE_FOLDER = 5;
    private final int GET_SHARED_LINK_FOLDER = 6;
    private final int RESTORE_ALL_FROM_TRASH = 7;
    private final int EMPTY_TRASH = 8;
    private final int RESTORE_FROM_TRASH = 9;
    private final int ERASE_FROM_TRASH = 10;
    private final int FOLDER_COLOR = 11;
    private final int CREATE_SHORTCUT = 12;
    private final int REMOVE_SHARED_LINK = 13;
    private final int TRANSFER_FOLDER_TO_ANOTHER_WORKSPACE = 14;
    private RecyclerView recyclerView;
    private FoldersListAdapter adapter;
    private SearchToolbarEditText etSearch;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * True while the toolbar search box is editable; showSearchBox and hideSearchBox each act only
     * when this flag is in the opposite state, so repeated calls do nothing.
     */
    private boolean isSearchMode;
    /**
     * Id of the selected folder, or null when none is selected; read by the adapter selection,
     * openFolderNotes, isNeedFullScreenMode and the presenter through getCurrentFolderId.
     */
    private String currentFolderGlobalId;
    /**
     * Set when a folder is created, then used and cleared by the non-search branch of the next
     * onFoldersLoaded to scroll the new row into view.
     */
    private String scrollToFolderId;
    /**
     * Kept as a field so onFoldersLoaded can call invalidateVisible after the list content
     * changes.
     */
    private ScrollingListener scrollListener;
    /**
     * Empty-result view, shown only when a search with a non-blank query selects no folder.
     */
    private View llNoFindAnyFolderStub;

    /**
     * Only stores the id; callers that need the highlighted row to match call adapter.setSelection
     * themselves.
     */
    private void setCurrentFolderId(String globalId) {
        this.currentFolderGlobalId = globalId;
    }

    @Override
    public FolderPresenter createPresenter() {
        return new FoldersPresenterImpl();
    }

    /**
     * Takes no arguments; state lives in fields that are kept because isNeedRetainInstance returns
     * true.
     */
    public static FoldersFragment newInstance() {
        return new FoldersFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is built here rather than in initUI, so with the retained instance it
        // outlives view recreation and keeps its items and selection; configRecyclerView attaches
        // it to each new RecyclerView.
        adapter = new FoldersListAdapter(getContext());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The retained adapter is attached to each new RecyclerView; the old one lets go of it.
        recyclerView.setAdapter(null);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.v4_fragment_folders_list;
    }

    @Override
    public void initUI(View rootView) {
        // Views are looked up before configRecyclerView and configSwipeRefreshLayout run, since
        // both use these fields; swipeRefreshLayout is null-checked later, so the layout may omit
        // it.
        recyclerView = rootView.findViewById(R.id.recyclerView);
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        llNoFindAnyFolderStub = rootView.findViewById(R.id.ll_no_find_any_folders);
        configRecyclerView();
        configSwipeRefreshLayout();
    }

    @Override
    public void onPanelResume() {
        super.onPanelResume();
        // Clears a spinner left running if a sync ended while this panel was not resumed and
        // missed onSyncFinished.
        if (App.getRunningSyncType() == App.SYNC_TYPES.NONE) hideSyncSwipeRefreshLayout();
    }

    private void configRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The listener's flag is true only on devices that are not smart screens; its two
        // callbacks slide the shared toolbar container out or back in.
        scrollListener = new ScrollingListener(!DeviceUtils.isSmartScreen(getContext())) {
            @Override
            public void onHideToolbarContainer() {
                FoldersFragment.this.onHideToolbar();
            }

            @Override
            public void onShowToolbarContainer() {
                FoldersFragment.this.onShowToolbar();
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        adapter.setOnClickListener(new SelectableRecyclerAdapter.OnClickListener<FolderObj>() {
            @Override
            public void onItemClickListener(FolderObj item) {
                // The keyboard is hidden first so a tap made while searching does not leave it
                // open over the opened folder.
                if (KeyboardHelper.isVisible(getContext())) KeyboardHelper.hide(getActivity());
                openFolderNotes(item.realmGet$globalId());
            }

            @Override
            public void onItemLongClickListener(FolderObj item) {
                showContextMenu(item.realmGet$globalId());
            }
        });
        // The adapter reports a row position and the list scrolls so that row sits at the very
        // top, offset 0.
        adapter.setScrollTrashToTopListener(position -> {
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        });
        recyclerView.setAdapter(adapter);
    }

    private void configSwipeRefreshLayout() {
        int resBgColor;
        // The spinner background follows the current theme, dark or light.
        if (ThemeUtils.isDarkTheme()) {
            resBgColor = R.color.bg_refresh_layout_dark;
        } else {
            resBgColor = R.color.bg_refresh_layout_light;
        }

        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setProgressBackgroundColorSchemeColor(getResources().getColor(resBgColor));
            swipeRefreshLayout.setColorSchemeResources(R.color.swipe_sync_progress_1,
                    R.color.swipe_sync_progress_2,
                    R.color.swipe_sync_progress_3,
                    R.color.swipe_sync_progress_4);
            // Sets where the pull spinner stops: 56dp from the top on smart screens, 28dp
            // elsewhere.
            if (DeviceUtils.isSmartScreen(getContext())) {
                swipeRefreshLayout.setProgressViewOffset(false, 0, DeviceUtils.getRealPixelsFromDp(56));
            } else {
                swipeRefreshLayout.setProgressViewOffset(false, 0, DeviceUtils.getRealPixelsFromDp(28));
            }
            // A pull starts a presenter sync; the spinner is turned off again by onSyncFinished
            // or, failing that, by onPanelResume.
            swipeRefreshLayout.setOnRefreshListener(() -> getPresenter().makeSync());
        }
    }

    private void showContextMenu(final String globalId) {
        // Users who cannot edit get no menu at all.
        if (!getPresenter().canEdit()) {
            return;
        }
        // LinkedHashMap keeps insertion order, so dialog items appear in the order added; each
        // label is a key and must be unique for the tapped label to map back to its code.
        final Map<String, Integer> map = new LinkedHashMap<>();
        // Stays 0 for the trash branches, which add no transfer entry.
        int transferStatus = 0;
        // Four cases: the folder checked by checkIfMyNotesFolder (which gets Clear instead of
        // Delete), the trash root, a folder already in trash, and any other folder.
        if (getPresenter().checkIfMyNotesFolder(globalId)) {
            map.put(getString(R.string.text_create_new_note), NEW_NOTE_IN_FOLDER);
            map.put(getString(R.string.text_create_subfolder), NEW_SUBFOLDER);
            // Transfer entry sits after the create entries and before the shortcut entry, both
            // here and in the last branch.
            transferStatus = injectTransferMenu(globalId, map);
            map.put(getString(R.string.text_create_shortcut), CREATE_SHORTCUT);
            map.put(getString(R.string.folder_color), FOLDER_COLOR);
            map.put(getString(R.string.text_rename_folder), RENAME_FOLDER);
            map.put(getString(R.string.text_clear_folder), CLEAR_MY_NOTES);

            if (getPresenter().checkIfCanGetSharedLinkFolder(globalId)) {
                map.put(getString(R.string.text_get_shared_link), GET_SHARED_LINK_FOLDER);
                if(getPresenter().isFolderShared(globalId))
                {
                    map.put(getString(R.string.remove_public_link), REMOVE_SHARED_LINK);
                }
            }
        } else if (getPresenter().checkIfTrashFolder(globalId)) {
            map.put(getString(R.string.text_restore_all), RESTORE_ALL_FROM_TRASH);
            map.put(getString(R.string.text_empty_trash), EMPTY_TRASH);
        } else if (getPresenter().checkIfFolderInTrashOrRemove(globalId)) {
            map.put(getString(R.string.text_restore), RESTORE_FROM_TRASH);
            map.put(getString(R.string.text_delete), ERASE_FROM_TRASH);
        } else {
            map.put(getString(R.string.text_create_new_note), NEW_NOTE_IN_FOLDER);
            map.put(getString(R.string.text_create_subfolder), NEW_SUBFOLDER);
            transferStatus = injectTransferMenu(globalId, map);
            map.put(getString(R.string.text_create_shortcut), CREATE_SHORTCUT);
            map.put(getString(R.string.folder_color), FOLDER_COLOR);
            map.put(getString(R.string.text_rename_folder), RENAME_FOLDER);
            map.put(getString(R.string.text_delete_folder), DELETE_FOLDER);
            if (getPresenter().checkIfCanGetSharedLinkFolder(globalId)) {
                map.put(getString(R.string.text_get_shared_link), GET_SHARED_LINK_FOLDER);
                if(getPresenter().isFolderShared(globalId))
                {
                    map.put(getString(R.string.remove_public_link), REMOVE_SHARED_LINK);
                }
            }
        }
        // Keys are copied in map order, so the index the dialog reports matches the label at that
        // index.
        Object[] objects = map.keySet().toArray();
        String[] items = new String[objects.length];
        for (int i = 0; i < objects.length; i++) {
            items[i] = (String) objects[i];
        }
        // Effectively final copy so the dialog lambda can read the status chosen above.
        int finalTransferStatus = transferStatus;
        BaseDialogCompat.getIntance(getContext())
                .items(items)
                .itemsCallback((materialDialog, view, index, charSequence) -> {
                    switch (map.get(items[index])) {
                        case NEW_NOTE_IN_FOLDER:
                            // Selection is marked before the presenter creates the note; the
                            // presenter answers with onNewNoteCreated, which opens the editor.
                            setCurrentFolderId(globalId);
                            adapter.setSelection(getContext(), globalId);
                            getPresenter().createNewNoteInFolder(globalId);
                            break;
                        case NEW_SUBFOLDER:
                            showAddSubfolderDialog(globalId);
                            break;
                        case CLEAR_MY_NOTES:
                            showCleanMyNotesFolderSnackbar();
                            break;
                        case CREATE_SHORTCUT:
                            getPresenter().createFolderShortcut(globalId);
                            break;
                        case FOLDER_COLOR:
                            showChooseFolderColorDialog(globalId);
                            break;
                        case RENAME_FOLDER:
                            showRenameFolderDialog(globalId);
                            break;
                        case DELETE_FOLDER:
                            showMoveFolderToTrashSnackbar(globalId);
                            break;
                        case GET_SHARED_LINK_FOLDER:
                            getPresenter().shareFolder(globalId);
                            break;
                        case RESTORE_ALL_FROM_TRASH:
                            showRestoreAllFromTrashDialog();
                            break;
                        case EMPTY_TRASH:
                            showEraseTrashDialog();
                            break;
                        case RESTORE_FROM_TRASH:
                            showRestoreFolderFromTrashDialog(globalId);
                            break;
                        case ERASE_FROM_TRASH:
                            showEraseFolderFromTrashDialog(globalId);
                            break;
                        case REMOVE_SHARED_LINK:
                            getPresenter().unShareFolder(globalId);
                            break;
                        case TRANSFER_FOLDER_TO_ANOTHER_WORKSPACE:
                            // status 1 allows copying only, status 2 allows moving
                            prepareFolderForTransferToAnotherWorkSpace(globalId, finalTransferStatus == 1 ? TransferMode.COPY : TransferMode.MOVE);
                            break;
                    }
                }).show();
    }

    /**
     * Asks the presenter for the folder's transfer status: 1 adds the copy label, 2 adds the move
     * label, any other value adds nothing. Both labels map to the same action code, so the
     * returned status is what later picks the mode; for example status 2 shows the move label and
     * a tap passes TransferMode.MOVE.
     */
    private int injectTransferMenu(String globalId, Map<String, Integer> map) {
        FolderObj folder = getPresenter().getFolder(globalId);
        int transferStatus = getPresenter().getTransferFolderStatus(folder);
        switch (transferStatus) {
            case 1:
                map.put(getString(R.string.copy_folder_to_another_workspace), TRANSFER_FOLDER_TO_ANOTHER_WORKSPACE);
                break;
            case 2:
                map.put(getString(R.string.move_folder_to_another_workspace), TRANSFER_FOLDER_TO_ANOTHER_WORKSPACE);
                break;
        }
        return transferStatus;
    }

    private void prepareFolderForTransferToAnotherWorkSpace(String folderId, TransferMode mode) {
        // Transfers are refused while any sync type is running, with a snackbar worded for the
        // requested mode.
        if (App.getRunningSyncType() != App.SYNC_TYPES.NONE) {
            switch (mode) {
                case COPY:
                    SnackbarCompat.getInstance(getActivity(), R.string.copy_folder_to_another_workspace_during_sync_error).show();
                    break;
                case MOVE:
                    SnackbarCompat.getInstance(getActivity(), R.string.move_folder_to_another_workspace_during_sync_error).show();
                    break;
            }
        } else {
            // The presenter replies through onPrepareForTransfer with any encrypted notes that
            // block the transfer.
            getPresenter().prepareForTransferring(folderId, TransferType.FOLDER, mode);
        }
    }

    private void showEraseTrashDialog() {
        // The trash is emptied only on the positive button; cancel and dismissal do nothing.
        BaseDialogCompat.getIntance(getContext())
                .content(R.string.dialog_erase_trash_content)
                .positiveText(getString(R.string.text_ok_change_tags_activity))
                .negativeText(getString(R.string.text_cancel))
                .positiveColorRes(R.color.primary)
                .negativeColorRes(R.color.primary)
                .onPositive((dialog, action) -> getPresenter().emptyTrash())
                .show();
    }

    private void showRestoreAllFromTrashDialog() {
        // Same confirm-then-act pattern as the erase dialog, without the primary color on its
        // buttons.
        BaseDialogCompat.getIntance(getContext())
                .content(R.string.dialog_restore_all_from_trash)
                .positiveText(getString(R.string.text_ok_change_tags_activity))
                .negativeText(getString(R.string.text_cancel))
                .onPositive((dialog, action) -> getPresenter().restoreAllFromTrash())
                .show();
    }

    private void showRestoreFolderFromTrashDialog(final String globalId) {
        // The presenter picks where the folder would be restored to; an empty id gives no folder,
        // so the generic text is used.
        String newParentId = getPresenter().getAvailableForRestoreFolderParentId(globalId);
        FolderObj folder;
        if (StringUtils.isEmpty(newParentId)) {
            folder = null;
        } else {
            folder = getPresenter().getFolder(newParentId);
        }
        BaseDialogCompat.getIntance(getContext())
                .content(!"root".equals(newParentId) && folder != null ? getString(R.string.text_restore_folder_in, folder.getTitle()) : getString(R.string.text_restore_folder))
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

    private void showEraseFolderFromTrashDialog(final String globalId) {
        BaseDialogCompat.getIntance(getContext())
                .content(getString(R.string.dialog_erase_folder_from_trash, getPresenter().getFolder(globalId).getTitle()))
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

    private void showChooseFolderColorDialog(final String globalId) {
        // After a color is picked the folder becomes the current one before the presenter stores
        // the new color.
        ColorSelectorDialog.Companion.getForFolderInstance(getContext(), globalId, color -> {
            setCurrentFolderId(globalId);
            getPresenter().updateFolderColor(globalId, color);
            return null;
        }).show();
    }

    private void showCleanMyNotesFolderSnackbar() {
        // Taken before the snackbar appears and passed unchanged to restoreMyNotesDataFromTrash if
        // Undo is tapped.
        final long dateMoveToTrashInSec = DateTime.getCurrentTimeInSeconds();
        // The title shown is that of the folder with id "default".
        SnackbarCompat.getInstance(getContext(), getString(R.string.text_folder_cleaned, getPresenter().getFolder("default").getTitle()))
                .addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>() {
                    @Override
                    public void onShown(Snackbar transientBottomBar) {
                        super.onShown(transientBottomBar);
                        // The data is moved to trash as soon as the snackbar is shown, not when it
                        // is dismissed; Undo reverses an already completed move.
                        getPresenter().moveToTrashMyNotesFolderData();
                    }
                }).setAction(R.string.text_undo, view -> {
            getPresenter().restoreMyNotesDataFromTrash(dateMoveToTrashInSec);
        }).show();
    }

    private void showMoveFolderToTrashSnackbar(final String globalId) {
        // Same pattern as clearing: the move to trash happens in onShown and Undo calls the same
        // restore used by the trash menu.
        SnackbarCompat.getInstance(getContext(), getString(R.string.text_folder_deleted, getPresenter().getFolder(globalId).getTitle()))
                .addCallback(new Snackbar.Callback() {
                    @Override
                    public void onShown(Snackbar snackbar) {
                        super.onShown(snackbar);
                        getPresenter().moveFolderToTrash(globalId);
                    }
                }).setAction(R.string.text_undo, view -> {
            getPresenter().restoreFolderFromTrash(globalId);
        }).show();
    }

    private void onShowToolbar() {
        // Posted to the list's queue so it runs after the current scroll frame; the context must
        // implement OneToolbarInteraction or the cast throws.
        recyclerView.post(() -> {
            View toolbarContainer = ((OneToolbarInteraction) getContext()).getOneToolbarContainer();
            if (toolbarContainer != null) {
                // Slides the container back to its resting place, slowing as it arrives.
                toolbarContainer.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2));
            }
        });
    }

    private void onHideToolbar() {
        recyclerView.post(() -> {
            View toolbarContainer = ((OneToolbarInteraction) getContext()).getOneToolbarContainer();
            if (toolbarContainer != null) {
                // Moves the container up by its own height, so a 56px tall container ends at
                // translationY -56, speeding up as it leaves.
                toolbarContainer.animate().translationY(-toolbarContainer.getHeight()).setInterpolator(new AccelerateInterpolator(2));
            }
        });
    }

    @Override
    public void loadContentData() {
        // The tooltip check runs before the list request; folders arrive later in onFoldersLoaded.
        if (isNeedToShowCreateSubfolderTooltip()) {
            showCreateSubfolderTooltip();
        }
        getPresenter().loadList();
    }

    private boolean isNeedToShowCreateSubfolderTooltip() {
        return getPresenter().isNeedToShowCreateSubfolderTooltip();
    }

    private void showCreateSubfolderTooltip() {
        int leftMargin;
        // The tooltip's left margin is 0 on smart screens and 72dp elsewhere.
        if (DeviceUtils.isSmartScreen(getContext())) {
            leftMargin = 0;
        } else {
            leftMargin = DeviceUtils.getRealPixelsFromDp(72);
        }
        // After one second the tooltip shows only if the host reports a closed drawer; the
        // presenter flag is flipped only when it really shows, so an open drawer leaves it pending
        // for a later load.
        HandlerUtils.postDelayed(() -> {
            if (getContext() instanceof IDrawerStateChange && !((IDrawerStateChange) getContext()).isDrawerOpen()) {
                getPresenter().invertNeedToShowCreateSubfolderTooltip();
                TooltipManager.showTooltipAsSnackbar(getView(), R.string.text_folders_tooltip_create_subfolder, R.string.text_got_it, leftMargin);
            }
        }, 1000);
    }

    @Override
    public void inflateToolbar() {
        super.inflateToolbar();
        // Each variant clears toolbar1's views and toolbar2's menu before setting them, so
        // repeated inflation does not stack items; any other mode gets the phone layout.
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
                break;
        }
    }

    @Override
    public void loadToolbarsData() {
        super.loadToolbarsData();
        // HORIZONTAL_TABLET_PANEL_2 has no case here and falls to the default, so its navigation
        // tap presses back. The two calls after the switch look up items in the menu set by
        // inflateToolbar.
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
            default:
                initPhone();
                break;
        }
        selectCurrentFoldersSortInToolbar();
        initSearchEditText();
    }

    private void initSearchEditText() {
        // Inflated against toolbar1 for layout parameters without attaching, then added below with
        // match-parent size in both directions.
        View toolbarSearchView = LayoutInflater.from(getContext()).inflate(R.layout.v4_view_search_toolbar_edit_text, toolbar1.getToolbar(), false);
        etSearch = toolbarSearchView.findViewById(R.id.et_search_edit_text);
        etSearch.setText(getPresenter().getSearchQuery());
        etSearch.setQueryChangeListener(new SearchToolbarEditText.QueryChangeListener() {

            @Override
            public void onTextChanged(String query) {
                // Every text change sends the query to the presenter; a submitted query also hides
                // the keyboard first.
                getPresenter().searchQuery(query);
            }

            @Override
            public void onQueryChanged(String query) {
                KeyboardHelper.hide(getActivity());
                getPresenter().searchQuery(query);
            }
        });
        toolbar1.addView(new ViewGroup.LayoutParams(-1, -1), toolbarSearchView);

        // flip the flag so that the matching show/hide call below re-applies the current mode
        isSearchMode = !isSearchMode;
        if (isSearchMode) {
            hideSearchBox();
        } else {
            showSearchBox();
        }

        toolbar2.setOnMenuItemClick(item -> {
            switch (item.getItemId()) {
                case R.id.menu_add:
                    // Adds a folder at the top level, validated against the "root" parent in
                    // showAddRootFolderDialog.
                    showAddRootFolderDialog();
                    break;
                case R.id.menu_close:
                    hideSearchBox();
                    break;
                case R.id.menu_search:
                    showSearchBox();
                    break;
                case R.id.menu_sort_az:
                    getPresenter().changeFoldersSort(SortTypeUtil.SORT_AZ);
                    break;
                case R.id.menu_sort_za:
                    getPresenter().changeFoldersSort(SortTypeUtil.SORT_ZA);
                    break;
                case R.id.menu_sort_popular:
                    // This literal 11 must stay equal to the case value in
                    // selectCurrentFoldersSortInToolbar, or the popular item will not get its
                    // checkmark.
                    getPresenter().changeFoldersSort(11);
                    break;
                case R.id.menu_sort_19:
                    getPresenter().changeFoldersSort(SortTypeUtil.SORT_19_ZA);
                    break;
                case R.id.menu_sort_color:
                    openColorSelectorSortDialog();
                    break;
                default:
                    break;
            }
        });
    }

    private void openColorSelectorSortDialog() {
        // The chosen color goes to changeNotesSortByColor; the color item is checked when the
        // folder sort reads SORT_BY_COLOR.
        ColorSelectorDialog.Companion.getForSortInstance(getContext(), color -> {
            getPresenter().changeNotesSortByColor(color);
            return null;
        }).show();
    }

    private void showSearchBox() {
        if (!isSearchMode) {
            isSearchMode = true;

            Menu menu = toolbar2.getMenu();

            MenuItem closeMenuItem = menu.findItem(R.id.menu_close);
            MenuItem addMenuItem = menu.findItem(R.id.menu_add);
            MenuItem searchMenuItem = menu.findItem(R.id.menu_search);
            MenuItem sortMenuItem = menu.findItem(R.id.menu_sort);

            // In search mode only the close item is shown; add, search and sort are hidden.
            closeMenuItem.setVisible(true);
            addMenuItem.setVisible(false);
            searchMenuItem.setVisible(false);
            sortMenuItem.setVisible(false);

            etSearch.setTypeface(null, Typeface.NORMAL);
            etSearch.setEnabled(true);
            // Restores the query kept by the presenter and puts the cursor after it when it is not
            // blank.
            etSearch.setText(getPresenter().getSearchQuery());
            if (StringUtils.isNotEmptyWithTrim(getPresenter().getSearchQuery())) {
                etSearch.setSelection(getPresenter().getSearchQuery().length());
            }
            etSearch.setVisibility(View.VISIBLE);
            etSearch.requestFocus();
            // The keyboard is shown 10ms later, after the focus request above has been made.
            HandlerUtils.postDelayed(() -> KeyboardHelper.show(getContext()), 10);
        }
    }

    private void hideSearchBox() {
        if (isSearchMode) {
            isSearchMode = false;

            Menu menu = toolbar2.getMenu();

            MenuItem closeMenuItem = menu.findItem(R.id.menu_close);
            MenuItem addMenuItem = menu.findItem(R.id.menu_add);
            MenuItem searchMenuItem = menu.findItem(R.id.menu_search);
            MenuItem sortMenuItem = menu.findItem(R.id.menu_sort);

            // Add returns only for users who can edit; search and sort always return.
            addMenuItem.setVisible(getPresenter().canEdit());
            searchMenuItem.setVisible(true);
            sortMenuItem.setVisible(true);
            closeMenuItem.setVisible(false);

            etSearch.setTypeface(null, Typeface.BOLD);
            etSearch.setEnabled(false);
            // The disabled field now shows the fixed folders title in bold, and the empty query
            // sent next clears the presenter's search.
            etSearch.setText(R.string.text_folders_explorer_activity);
            getPresenter().searchQuery("");
            KeyboardHelper.hide(getActivity());
            // The null check covers a call made before initUI has found the stub.
            if (llNoFindAnyFolderStub != null && llNoFindAnyFolderStub.getVisibility() != View.GONE) {
                llNoFindAnyFolderStub.setVisibility(View.GONE);
            }
        }
    }

    private void inflatePhone() {
        toolbar1.removeAllViews();
        // Phone and tablet panel 2 use a back arrow, tablet panel 1 modes use a drawer icon, and
        // horizontal panel 2 has no navigation icon.
        toolbar1.setNavigation(co.lorretia.core.R.drawable.ic_arrow_back_light_24px);
        toolbar2.clearMenu();
        toolbar2.setMenu(R.menu.menu_folders_list_fragment_material);
    }

    private void inflateTabletPortraitPanel1() {
        toolbar1.removeAllViews();
        toolbar1.setNavigation(R.drawable.ic_menu_light_24px);
        toolbar2.clearMenu();
        toolbar2.setMenu(R.menu.menu_folders_list_fragment_material);
    }

    private void inflateTabletPortraitPanel2() {
        toolbar1.removeAllViews();
        toolbar1.setNavigation(co.lorretia.core.R.drawable.ic_arrow_back_light_24px);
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
        toolbar1.setNavigation(null, null);
        toolbar2.clearMenu();
        toolbar2.setMenu(R.menu.menu_folders_list_fragment_material);
    }

    private void initPhone() {
        // Back arrow modes press back on the activity; drawer icon modes ask the activity, cast to
        // IDrawerStateChange, to toggle its drawer.
        toolbar1.setNavigationOnIcoClickListener(() -> getActivity().onBackPressed());
    }

    private void initTabletPortraitPanel1() {
        toolbar1.setNavigationOnIcoClickListener(() -> ((IDrawerStateChange) getActivity()).changeDrawerLayoutState());
    }

    private void initTabletPortraitPanel2() {
        toolbar1.setNavigationOnIcoClickListener(() -> getActivity().onBackPressed());
    }

    private void initTabletHorizontalPanel1() {
        toolbar1.setNavigationOnIcoClickListener(() -> ((IDrawerStateChange) getActivity()).changeDrawerLayoutState());
    }

    private void selectCurrentFoldersSortInToolbar() {
        int icoRes;
        if (ThemeUtils.isDarkTheme()) {
            icoRes = R.drawable.ic_actionbar_donewhite;
        } else {
            icoRes = R.drawable.ic_actionbar_done;
        }

        Menu menu = toolbar2.getMenu();

        MenuItem itemSort19 = menu.findItem(R.id.menu_sort_19);
        MenuItem itemSortAZ = menu.findItem(R.id.menu_sort_az);
        MenuItem itemSortZA = menu.findItem(R.id.menu_sort_za);
        MenuItem itemSortPopular = menu.findItem(R.id.menu_sort_popular);
        MenuItem itemSortColor = menu.findItem(R.id.menu_sort_color);

        // All five checkmarks are cleared first so that exactly one remains after the switch, or
        // none if the stored sort matches no case.
        itemSort19.setIcon(null);
        itemSortAZ.setIcon(null);
        itemSortZA.setIcon(null);
        itemSortPopular.setIcon(null);
        itemSortColor.setIcon(null);

        switch (SortTypeUtil.getFolderSort()) {
            case SortTypeUtil.SORT_AZ:
                itemSortAZ.setIcon(icoRes);
                break;
            case SortTypeUtil.SORT_ZA:
                itemSortZA.setIcon(icoRes);
                break;
            case SortTypeUtil.SORT_19_ZA:
                itemSort19.setIcon(icoRes);
                break;
            case 11:
                itemSortPopular.setIcon(icoRes);
                break;
            case SortTypeUtil.SORT_BY_COLOR:
                itemSortColor.setIcon(icoRes);
                break;
        }
    }

    private void showAddSubfolderDialog(final String parentId) {
        EditTextDialogCompat.show(getActivity(), R.string.hint_title, R.string.add_subfolder, null, text -> {
            // The name is checked against the parent folder; nothing is created when validation
            // fails.
            if (new NameValidation(getContext()).isNameValidate(text, "folder", parentId))
                getPresenter().createNewSubfolder(text, parentId);
        });
    }

    private void showAddRootFolderDialog() {
        EditTextDialogCompat.show(getActivity(), R.string.text_add_folder_folder_list_activity, text -> {
            if (new NameValidation(getContext()).isNameValidate(text, "folder", "root"))
                getPresenter().createNewRootFolder(text);
        });
    }

    private void showRenameFolderDialog(final String globalId) {
        final FolderObj folderObj = getPresenter().getFolder(globalId);
        // No dialog appears if the folder is not found.
        if (folderObj != null) {
            EditTextDialogCompat.show(getActivity(), R.string.hint_title, R.string.text_rename_folder, folderObj.getTitle(), text -> {
                // An unchanged title skips both validation and the rename call; validation uses
                // the folder's current parent.
                if (!folderObj.getTitle().equals(text)) {
                    NameValidation nameValidation = new NameValidation(getContext());
                    if (nameValidation.isNameValidate(text, "folder", folderObj.realmGet$parentId())) {
                        getPresenter().renameFolder(globalId, text);
                    }
                }
            });
        }
    }

    @Override
    protected boolean isNeedRetainInstance() {
        // Keeps the fragment instance, and so the adapter and selection fields, across activity
        // recreation.
        return true;
    }

    @Override
    public void onFoldersLoaded(List<FolderObj> folders) {
        Logger.d("onFoldersLoaded", "getPresenter().getSearchQuery()" + getPresenter().getSearchQuery());
        // Search branch, used only in search mode with a non-blank query: keep the current folder
        // if it is among the results, else take the first result, or null when there are none.
        // Example: results [A, B] with C selected selects A; an empty list selects nothing.
        if (isSearchMode && StringUtils.isNotEmptyWithTrim(getPresenter().getSearchQuery())) {
            if (folders.size() > 0) {
                if (getCurrentFolderId() != null) {
                    boolean isExist = false;
                    for (FolderObj folder : folders)
                        if (folder.realmGet$globalId().equals(getCurrentFolderId())) {
                            isExist = true;
                            break;
                        }
                    if (!isExist)
                        setCurrentFolderId(folders.get(0).realmGet$globalId());
                } else {
                    setCurrentFolderId(folders.get(0).realmGet$globalId());
                }
            } else {
                setCurrentFolderId(null);
            }
            // Selection is set before swapping items so the new list renders with the right row
            // highlighted.
            adapter.setSelection(getContext(), getCurrentFolderId());
            adapter.swapItems(getContext(), getPresenter().getSearchQuery(), folders);
            // In horizontal tablet panel 1 the second panel follows the search: it opens the
            // selected folder, or hides when nothing matched.
            if (getPanelMode() == RxPanelHelper.MODE.HORIZONTAL_TABLET_PANEL_1) {
                if (getCurrentFolderId() != null) {
                    openFolderNotes(getCurrentFolderId());
                    getPanelInteraction().showPanel2();
                } else {
                    getPanelInteraction().hidePanel2();
                }
            }

            if (getCurrentFolderId() == null) {
                if (llNoFindAnyFolderStub.getVisibility() != View.VISIBLE)
                    llNoFindAnyFolderStub.setVisibility(View.VISIBLE);
            } else {
                if (llNoFindAnyFolderStub.getVisibility() != View.GONE)
                    llNoFindAnyFolderStub.setVisibility(View.GONE);
            }
        } else {
            // Normal branch: a missing selection, or one now in trash or removed, is replaced by
            // the first folder; an empty list leaves the old value.
            if (getCurrentFolderId() == null || getPresenter().checkIfFolderInTrashOrRemove(getCurrentFolderId())) {
                if (folders.size() > 0)
                    setCurrentFolderId(folders.get(0).realmGet$globalId());
            }
            adapter.setSelection(getContext(), getCurrentFolderId());
            adapter.swapItems(getContext(), getPresenter().getSearchQuery(), folders);
            if (getPanelMode() == RxPanelHelper.MODE.HORIZONTAL_TABLET_PANEL_1)
                openFolderNotes(getCurrentFolderId());

            if (StringUtils.isNotEmptyWithTrim(scrollToFolderId)) {
                // Waits 150ms for the swapped items to lay out, then scrolls one row above the new
                // folder so its neighbour stays visible; a folder at index 5 scrolls to 4, index 0
                // stays 0. The id is cleared after one use.
                HandlerUtils.postDelayed(() -> {
                    int position = adapter.getItemByGlobalId(scrollToFolderId);
                    if (position > 0) position = position - 1;
                    ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
                    scrollToFolderId = null;
                }, 150);
            }
            if (llNoFindAnyFolderStub.getVisibility() != View.GONE)
                llNoFindAnyFolderStub.setVisibility(View.GONE);
        }
        // Re-checks toolbar visibility, since the new content may no longer be scrollable.
        if (scrollListener != null) scrollListener.invalidateVisible(recyclerView);
    }

    private void openFolderNotes(String globalId) {
        setCurrentFolderId(globalId);
        // The trash root and any folder in trash open a TrashFragment; other folders open a
        // NotesFragment.
        boolean isTrashBlockFolder = getPresenter().checkIfTrashFolder(globalId) || getPresenter().checkIfFolderInTrashOrRemove(globalId);

        switch (getPanelMode()) {
            case PORTRAIT_TABLET_PANEL_1:
                // Portrait panel 1 always replaces panel 2 with a new fragment.
                if (isTrashBlockFolder) {
                    ((MultiPanelInteraction) getContext()).setPanel2(TrashFragment.newInstance(getCurrentFolderId()));
                } else {
                    ((MultiPanelInteraction) getContext()).setPanel2(NotesFragment.newFolderNotesModeInstance(getCurrentFolderId()));
                }
                break;
            case HORIZONTAL_TABLET_PANEL_1:
                Fragment panel2 = getPanelInteraction().getPanel2();
                if (isTrashBlockFolder) {
                    // Horizontal panel 1 reuses an attached panel 2 of the right type and reloads
                    // it only when it shows another folder; otherwise a new fragment is set. Any
                    // other panel mode only records the id.
                    if (panel2 != null && panel2.isAdded() && panel2 instanceof TrashFragment) {
                        if (!((TrashFragment) panel2).getCurrentFolderId().equals(getCurrentFolderId()))
                            ((TrashFragment) getPanelInteraction().getPanel2()).loadFolderNotes(getCurrentFolderId());
                    } else {
                        getPanelInteraction().setPanel2(TrashFragment.newInstance(getCurrentFolderId()));
                    }
                } else {
                    if (panel2 != null && panel2.isAdded() && panel2 instanceof NotesFragment) {
                        if (!((NotesFragment) panel2).getCurrentFolderId().equals(getCurrentFolderId()))
                            ((NotesFragment) getPanelInteraction().getPanel2()).loadFolderNotes(getCurrentFolderId());
                    } else {
                        getPanelInteraction().setPanel2(NotesFragment.newFolderNotesModeInstance(getCurrentFolderId()));
                    }
                }
                break;
        }
    }

    public void showSyncSwipeRefreshLayout() {
        if (swipeRefreshLayout != null) {
            // Posted so the change runs on the view's queue; the isRefreshing check avoids
            // restarting an active spinner.
            swipeRefreshLayout.post(() -> {
                if (!swipeRefreshLayout.isRefreshing()) swipeRefreshLayout.setRefreshing(true);
            });
        }
    }

    public void hideSyncSwipeRefreshLayout() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.post(() -> {
                // Mirror of showSyncSwipeRefreshLayout; stops only a spinner that is running.
                if (swipeRefreshLayout.isRefreshing()) swipeRefreshLayout.setRefreshing(false);
            });
        }
    }

    @Override
    public String getCurrentFolderId() {
        return this.currentFolderGlobalId;
    }

    @Override
    public void changeBasisVisibility(boolean isVisible) {
        // The button is looked up in this view on each call and its click listener set again;
        // INVISIBLE keeps its layout space when hidden.
        View view = getView().findViewById(R.id.fab_basis);
        if (view != null) {
            view.setOnClickListener(v -> getPresenter().invertBasis());
            view.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void onFoldersSortChanged() {
        ((IDrawerStateChange) getActivity()).collapseDrawer();
        selectCurrentFoldersSortInToolbar();
        getPresenter().loadList();
    }

    @Override
    public void onCurrentFolderChanged(String globalId) {
        // Only moves the highlight; no panel is opened here.
        setCurrentFolderId(globalId);
        adapter.setSelection(getContext(), getCurrentFolderId());
    }

    @Override
    public void onNewNoteCreated(String globalId) {
        ((IDrawerStateChange) getActivity()).collapseDrawer();
        setCurrentFolderId(globalId);
        OpenFragmentManager.openEditor(this, globalId);
    }

    @Override
    public void onSubfolderCreated(String globalId) {
        ((IDrawerStateChange) getActivity()).collapseDrawer();
        setCurrentFolderId(globalId);
        adapter.setSelection(getContext(), globalId);
        // The scroll to the new folder waits for the next onFoldersLoaded.
        scrollToFolderId = globalId;
    }

    @Override
    public void onRootFolderCreated(String globalId) {
        ((IDrawerStateChange) getActivity()).collapseDrawer();
        setCurrentFolderId(globalId);
        adapter.setSelection(getContext(), globalId);
        // Same steps as onSubfolderCreated, for a folder at the top level.
        scrollToFolderId = globalId;
    }

    @Override
    public void onAfterRenameFolder(String globalId) {
        ((IDrawerStateChange) getActivity()).collapseDrawer();
        setCurrentFolderId(globalId);
        adapter.setSelection(getContext(), globalId);
        // On large screens the renamed folder is also opened in the second panel.
        if (DeviceUtils.isLargeScreen(getContext()))
            openFolderNotes(globalId);
    }

    @Override
    public void onPrepareForTransfer(List<NoteObj> encryptedNotes, TransferType transferType, TransferMode mode, String folderID) {
        // Encrypted notes block a folder transfer: their titles are listed and tapping one opens
        // its preview; with none, the transfer screen opens for the folder.
        if (encryptedNotes.size() > 0) {
            List<String> notesTitles = new ArrayList<>();
            for (NoteObj obj : encryptedNotes) {
                notesTitles.add(obj.getTitle());
            }
            BaseDialogCompat.getIntance(getActivity())
                    .content(R.string.transfer_folder_to_another_workspace_encryption_error)
                    .items(notesTitles)
                    .itemsCallback((dialog, itemView, position, text) -> {
                        OpenFragmentManager.openPreviewStandalone(this, encryptedNotes.get(position).realmGet$globalId(), true);
                    })
                    .positiveText(co.lorretia.core.R.string.ok)
                    .show();
        } else {
            OpenFragmentManager.openTransferObjectFragment(this, folderID, mode, TransferType.FOLDER);
        }
    }

    @Override
    public void onChangeWorkSpace() {
        // Reloads the list for the new workspace and refreshes whether the add item is shown.
        loadContentData();
        updateWorkSpaceUi();
    }

    @Override
    public void onSyncStarted() {
        showSyncSwipeRefreshLayout();
    }

    @Override
    public void onSyncFinished() {
        hideSyncSwipeRefreshLayout();
    }

    private void updateWorkSpaceUi() {
        // Skipped in search mode, where the add item must stay hidden; hideSearchBox sets it again
        // on leaving search.
        if (getToolbar2() != null && !isSearchMode) {
            getToolbar2().getMenu().findItem(R.id.menu_add).setVisible(getPresenter().canEdit());
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled; cancelled results are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == OpenFragmentManager.TRANSFER_OBJECT_TO_ANOTHER_WORKSPACE) {
                // folder was transferred to another workspace
                try {
                    // The target workspace title is looked up locally for the message, and the
                    // View action switches to that workspace.
                    String workSpaceId = data.getStringExtra("workspace_id");
                    String workSpaceTitle = DaoProvider.getWorkSpaceDao().get(workSpaceId).getTitle();
                    TransferMode mode = (TransferMode) data.getSerializableExtra("arg_mode");
                    // Any exception while reading these extras or the workspace ends the handler
                    // without a snackbar.
                    switch (mode) {
                        case COPY:
                            SnackbarCompat.getInstance(getActivity(), getString(R.string.folder_copied_to, workSpaceTitle))
                                    .setAction(R.string.view, view -> WorkSpaceManager.changeWorkSpace(true, workSpaceId))
                                    .show();
                            break;
                        case MOVE:
                            SnackbarCompat.getInstance(getActivity(), getString(R.string.folder_moved_to, workSpaceTitle))
                                    .setAction(R.string.view, view -> WorkSpaceManager.changeWorkSpace(true, workSpaceId))
                                    .show();
                            break;
                    }
                } catch (Exception e) {

                }
            } else if (requestCode == OpenFragmentManager.EDITOR_REQUEST_CODE) {
                // a note was picked to be shown in its folder
                Logger.d("onActivityResult", "currentFolder: " + getCurrentFolderId());
                if (data != null) {
                    String globalId = data.getStringExtra("note_global_id");
                    // Notes flagged as maybe in trash are not opened.
                    NoteObj noteObj = getPresenter().getNote(globalId);
                    if (noteObj != null) {
                        if (!noteObj.realmGet$isMaybeInTrash())
                            openFolderNotesWithPreview(noteObj.realmGet$parentId(), noteObj.realmGet$globalId());
                    }
                }
            }
        }
    }

    private void openFolderNotesWithPreview(String parentId, String noteGlobalId) {
        // Posted 10ms later; horizontal tablet panel 1 gets the note list and its preview side by
        // side, other modes replace panel 1 with the list in preview mode.
        HandlerUtils.postDelayed(() -> {
            if (getPanelMode() == RxPanelHelper.MODE.HORIZONTAL_TABLET_PANEL_1) {
                NotesFragment notesList = NotesFragment.newFolderNotesWithPreviewModeInstance(parentId, noteGlobalId, false);
                PreviewNoteFragment previewNoteFragment = PreviewNoteFragment.newInstance(noteGlobalId, false);
                getPanelInteraction().setTwoPanels(notesList, previewNoteFragment);
            } else {
                getPanelInteraction().setPanel1(NotesFragment.newFolderNotesWithPreviewModeInstance(parentId, noteGlobalId, false));
            }
        }, 10);
    }


    @Override
    public void onGetSharedLink(String url) {
        SharedLinkDialog.show(getContext(), url);
    }

    @Override
    public void onRemoveSharedLink(String folderId) {
        // Confirms removal with a short done message; the folder id is not used.
        SnackbarCompat.getInstance(getContext(), R.string.text_done).show();
    }

    @Override
    public boolean isNeedFullScreenMode() {
        // Asks for full screen only while no folder is selected.
        return getCurrentFolderId() == null;
    }

    @Override
    public boolean onBackPressed() {
        // An enabled search field means search mode is on; back closes search and is consumed
        // instead of leaving the screen.
        if (etSearch != null && etSearch.isEnabled()) {
            hideSearchBox();
            return true;
        }
        return super.onBackPressed();
    }
}
