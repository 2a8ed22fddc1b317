/*
 * Shows the notes of a trash folder, or of a folder inside the trash, as a list or card grid, and
 * lets the user restore or permanently erase them. TrashFragment acts as the view for a
 * TrashPresenter: it asks the presenter to load, restore, erase or empty, and the presenter
 * reports back through the TrashView callbacks near the end of the file. The folder id comes from
 * the fragment arguments and can later be switched by loadFolderNotes. Toolbars belong to the host
 * activity and are chosen by panel mode. inflateToolbars must run before initToolbars, because
 * initToolbars attaches listeners to the toolbars that inflateToolbars fetched.
 */
package co.lorretia.note.fragment.trash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import co.lorretia.core.bus.Bus;
import co.lorretia.core.interaction.ActualToolbarsInteraction;
import co.lorretia.core.interaction.MultiPanelInteraction;
import co.lorretia.core.interaction.OneToolbarInteraction;
import co.lorretia.core.interaction.RxPanelHelper.MODE;
import co.lorretia.core.ui.base.fragment.BasePanelFragment;
import co.lorretia.core.ui.dialog.BaseDialogCompat;
import co.lorretia.core.ui.view.SnackCompat;
import co.lorretia.core.ui.view.ToolbarLayoutView;
import co.lorretia.core.utils.DeviceUtils;
import co.lorretia.core.utils.StringUtils;
import co.lorretia.nimbusnote.db.table.IWorkSpace;
import co.lorretia.note.db.tables.NoteObj;
import co.lorretia.nimbusnote.db.table.Version;
import co.lorretia.nimbusnote.utils.GlobalCollaborativeEditorOption;
import co.lorretia.note.adapter.base.LazyRecyclerBaseV2Adapter;
import co.lorretia.note.adapter.beans.OrderedCollection;
import co.lorretia.note.adapter.notes.BaseNotesListAdapter;
import co.lorretia.note.adapter.notes.NotesListAdapter;
import co.lorretia.note.adapter.notes.NotesPlatesAdapter;
import co.lorretia.note.app.App;
import co.lorretia.note.app.WorkSpaceManager;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.tables.FolderObj;
import co.lorretia.note.fragment.OpenFragmentManager;
import co.lorretia.note.utils.HidingRecyclerViewScrollListener;
import co.lorretia.note.utils.NotesListViewMode;
import co.lorretia.note.utils.RecyclerViewPositionHelper;
import co.lorretia.note.utils.event_bus.SelectionChangedEvent;
import co.lorretia.note.utils.sync.SyncManager;
import co.lorretia.note.view.fab.CollapseFabMenuEvent;
import co.lorretia.note.view.interfaces.IDrawerStateChange;

import com.bvblogic.nimbusnote.R;
import com.norrero.colabotareeditor.beans.EditorViewMode;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TrashFragment extends BasePanelFragment<TrashView, TrashPresenter> implements TrashView {

    /**
     * Bundle key under which newInstance stores the folder id and getExtrasFromIntent reads it
     * back.
     */
    private final static String ARGUMENT_FOLDER_ID = "argument_folder_id";
    /**
     * Action codes used as the values of the context-menu map in showContextMenu and as its switch
     * cases.
     */
    public final int ERASE_FROM_TRASH = 1;
    public final int RESTORE_FROM_TRASH = 2;

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private BaseNotesListAdapter adapter;
    private RecyclerViewPositionHelper recyclerViewPositionHelper;
    private ToolbarLayoutView toolbar1;
    private ToolbarLayoutView toolbar2;

    /**
     * Text for the empty-list placeholder; it is set whenever currentFolderId changes and applied
     * in onListDataChangeListener.
     */
    private String viewHolderText;
    private String currentFolderId;

    public static TrashFragment newInstance(String folderId) {
        TrashFragment fragment = new TrashFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARGUMENT_FOLDER_ID, folderId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public TrashPresenter createPresenter() {
        return new TrashPresenterImpl();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments or no folder id, the host activity is sent back. onCreate still goes
        // on to build the adapter.
        if(!getExtrasFromIntent()) {
            getActivity().onBackPressed();
        }

        // The adapter is built here, before initUI runs configRecyclerView, because
        // configRecyclerView picks margins by checking the adapter's type.
        adapter = getListAdapter();
    }

    /**
     * Reads the folder id and picks the empty-list text. An id of "trash" gives trash_is_empty,
     * and any other id gives folder_is_empty. Returns false when there are no arguments or the id
     * is null.
     */
    private boolean getExtrasFromIntent() {
        if(getArguments() != null) {
            currentFolderId = getArguments().getString(ARGUMENT_FOLDER_ID);

            viewHolderText = getString("trash".equals(currentFolderId)
                    ? com.selvotro.cropper.R.string.trash_is_empty
                    : com.selvotro.cropper.R.string.folder_is_empty);

            return currentFolderId != null;
        }

        return false;

    }

    @Override
    public int getLayoutRes() {
        return R.layout.v4_fragment_trash_list;
    }

    /**
     * A single click opens a read-only preview. A double click and a long click both open the same
     * restore/delete menu.
     */
    private LazyRecyclerBaseV2Adapter.OnDoubleClickListener<NoteObj> clickListener = new LazyRecyclerBaseV2Adapter.OnDoubleClickListener<NoteObj>() {
        @Override
        public void onItemSingleClickListener(NoteObj note) {
            openPreviewNote(note.getGlobalId());
        }
        @Override
        public void onItemDoubleClickListener(NoteObj note) {
            showContextMenu(note.getGlobalId());
        }
        @Override
        public void onItemLongClickListener(NoteObj note) {
            showContextMenu(note.getGlobalId());
        }
    };

    /**
     * Called by the adapter with the new item count. It uses emptyListHolder, which initUI
     * assigns. INVISIBLE keeps the placeholder's layout space when the list has items.
     */
    private LazyRecyclerBaseV2Adapter.OnDataChangedListener onListDataChangeListener = new LazyRecyclerBaseV2Adapter.OnDataChangedListener() {
        @Override
        public void onDataChanged(int listSize) {
            ((TextView)emptyListHolder.findViewById(R.id.text_no_notes_frame)).setText(viewHolderText);
            emptyListHolder.setVisibility(listSize == 0 ? View.VISIBLE : View.INVISIBLE);
        }
    };

    private View emptyListHolder;
    @Override
    public void initUI(View rootView) {
        recyclerView = rootView.findViewById(R.id.recyclerView);
        emptyListHolder = rootView.findViewById(R.id.empty_holder);
        configRecyclerView(rootView);
    }

    /**
     * Sets the layout manager, a scroll listener that only drives the activity's toolbar
     * container, the root margins, the adapter and the padding. The FAB and scroll-to-top
     * callbacks are left empty.
     */
    private void configRecyclerView(View rootView) {
        layoutManager = getLayoutManager();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new HidingRecyclerViewScrollListener(!DeviceUtils.isSmartScreen(getContext())) {
            @Override
            public void onHideFabButton() {}
            @Override
            public void onShowFabButton() {}
            @Override
            public void onHideToolbarContainer() {
                // Each callback posts to the RecyclerView's queue, and onHideToolbar and
                // onShowToolbar post once more themselves.
                recyclerView.post(() -> onHideToolbar());
            }
            @Override
            public void onShowToolbarContainer() {
                recyclerView.post(() -> onShowToolbar());
            }
            @Override
            public void onShowScrollToTopButton() {}
            @Override
            public void onHideScrollToTopButton() {}
        });

        // cards get side margins, plain list rows don't
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) rootView.getLayoutParams();
        if (adapter instanceof NotesPlatesAdapter) {
            marginLayoutParams.setMargins(8,0,8,0);
        }
        else {
            marginLayoutParams.setMargins(0,0,0,0);
        }

        recyclerView.setAdapter(adapter);
        recyclerViewPositionHelper = RecyclerViewPositionHelper.createHelper(recyclerView);

        // The top padding leaves room for the toolbar container that slides over the list: 56dp on
        // phones, 0 on tablets, converted to pixels.
        recyclerView.setPadding(0, DeviceUtils.getRealPixelsFromDp(isTablet() ? 0 : 56),0,0);
    }

    /**
     * Uses a linear list on smart screens or when the view mode is not PLATES. Otherwise it uses a
     * vertical staggered grid whose column count is 1 while panel 2 is shown, else 3 on large
     * screens and 2 on others. For example, a large tablet with panel 2 detached gets 3 columns.
     * The adapter choice ignores isSmartScreen, so a smart screen in PLATES mode puts the card
     * adapter in a linear list.
     */
    private RecyclerView.LayoutManager getLayoutManager() {
        RecyclerView.LayoutManager layoutManager;
        if (DeviceUtils.isSmartScreen(getActivity()) || NotesListViewMode.getNotesListMode() != NotesListViewMode.PLATES) {
            layoutManager = new LinearLayoutManager(getContext());
        }
        else {
            // The context must implement MultiPanelInteraction. A panel 2 that exists but is not
            // added counts as not shown.
            Fragment panel2 = ((MultiPanelInteraction) getContext()).getPanel2();
            boolean wasPanel2Shown = panel2 != null && panel2.isAdded();

            int columns = wasPanel2Shown ? 1 : (DeviceUtils.isLargeScreen(getContext()) ? 3 : 2);

            layoutManager = new StaggeredGridLayoutManager(columns, StaggeredGridLayoutManager.VERTICAL);
        }
        return layoutManager;
    }

    /**
     * Slides the activity's toolbar container back to its resting position, easing out with a
     * decelerate factor of 2. The context must implement OneToolbarInteraction, and a null
     * container is skipped.
     */
    public void onShowToolbar() {
        recyclerView.post(() -> {
            View oneToolbarContainer = ((OneToolbarInteraction) getContext()).getOneToolbarContainer();
            if (oneToolbarContainer != null) oneToolbarContainer.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2));
        });
    }

    public void onHideToolbar() {
        recyclerView.post(() -> {
            View oneToolbarContainer = ((OneToolbarInteraction) getContext()).getOneToolbarContainer();
            // Moves the container up by its full height so that it leaves the screen, and speeds
            // up with an accelerate factor of 2.
            if (oneToolbarContainer != null) oneToolbarContainer.animate().translationY(-oneToolbarContainer.getHeight()).setInterpolator(new AccelerateInterpolator(2));
        });
    }

    /**
     * The same click and data-change listeners are shared by both adapter types, so placeholder
     * and click behaviour do not depend on the view mode.
     */
    private BaseNotesListAdapter getListAdapter() {
        return NotesListViewMode.getNotesListMode() != NotesListViewMode.PLATES ?
                (new NotesListAdapter(getContext(),clickListener, onListDataChangeListener)) : (new NotesPlatesAdapter(getContext(),clickListener, onListDataChangeListener));
    }

    /**
     * Text version V1 opens the standalone preview from trash. Any other version opens the
     * collaborative editor in PREVIEW mode for the current workspace. Any exception during lookup
     * or opening is swallowed, so the click then has no effect.
     */
    private void openPreviewNote(String globalId) {
        try {
            NoteObj note = DaoProvider.getNoteObjDao().getUserModel(globalId);
            Version version = note.getTextVersion();
            IWorkSpace workSpace = DaoProvider.getWorkSpaceDao().getCurrent();

            if (version == Version.V1) {
                OpenFragmentManager.openPreviewStandaloneFromTrash(this, globalId);
            } else {
                OpenFragmentManager.openCollaborativeEditingNoteActivity(this,
                        new GlobalCollaborativeEditorOption(globalId, workSpace).viewMode(EditorViewMode.PREVIEW).build());
            }
        }
        catch (Exception ignored){ }
    }

    /**
     * Only shown when the workspace is editable, and refused with a snackbar while any sync type
     * is running. The canEdit callback returns a value, here null, in every branch.
     */
    private void showContextMenu(String globalItemId) {
        WorkSpaceManager.canEdit(canEdit -> {
            if (canEdit) {
                if (App.getRunningSyncType() != App.SYNC_TYPES.NONE) {
                    SnackCompat.getInstance(getActivity(), com.selvotro.cropper.R.string.action_during_sync_error).show();
                    return null;
                }

                // LinkedHashMap keeps insertion order, so Restore is listed first and Delete
                // second. Labels are the keys, so two actions with identical text would collapse
                // into one entry.
                final Map<String, Integer> actions = new LinkedHashMap<>();

                actions.put(this.getString(com.selvotro.cropper.R.string.text_restore), RESTORE_FROM_TRASH);
                actions.put(this.getString(com.selvotro.cropper.R.string.text_delete), ERASE_FROM_TRASH);

                // Copies the keys into an array of the map's size in iteration order. The position
                // the dialog reports then indexes this array, and the label maps back to its
                // action code.
                String[] actionsArr = new String[actions.keySet().toArray().length];
                int i = 0;
                for (String k : actions.keySet()) {
                    actionsArr[i] = k;
                    i++;
                }

                BaseDialogCompat.getIntance(this.getContext())
                        .items(actionsArr)
                        .itemsCallback((materialDialog, view, position, charSequence) -> {
                            int action = actions.get(actionsArr[position]);
                            switch (action) {
                                case RESTORE_FROM_TRASH:
                                    showRestoreNoteFromTrashDialog(globalItemId);
                                    break;
                                case ERASE_FROM_TRASH:
                                    showEraseNoteFromTrashDialog(globalItemId);
                                    break;
                            }
                        }).show();
            }
            return null;
        });
    }

    /**
     * The presenter returns the parent the note would go back to. "root" gives the plain restore
     * message, and any other id gives a message naming that folder's title, which getFolder must
     * resolve. Confirming asks the presenter to restore the note.
     */
    private void showRestoreNoteFromTrashDialog(String noteId) {
        String parentId = getPresenter().getAvailableForRestoreNoteParentId(noteId);
        BaseDialogCompat.getIntance(getContext())
                .content("root".equals(parentId)
                        ? getString(com.selvotro.cropper.R.string.restore_note)
                        : getString(com.selvotro.cropper.R.string.restore_note_to, getPresenter().getFolder(parentId).getTitle()))
                .positiveText(getString(com.selvotro.cropper.R.string.text_ok_change_tags_activity))
                .negativeText(getString(com.selvotro.cropper.R.string.text_cancel))
                .positiveColorRes(com.selvotro.cropper.R.color.primary)
                .negativeColorRes(com.selvotro.cropper.R.color.primary)
                .onPositive((materialDialog, dialogAction) -> {
                    getPresenter().restoreNoteFromTrash(noteId);
                })
                .show();
    }

    /**
     * The confirmation text includes the note's title, so getNote must resolve the id. Confirming
     * asks the presenter to erase the note for good.
     */
    private void showEraseNoteFromTrashDialog(String noteId) {
        BaseDialogCompat.getIntance(getContext())
                .content(getString(com.selvotro.cropper.R.string.erase_note_from_trash, getPresenter().getNote(noteId).getTitle()))
                .positiveText(getString(com.selvotro.cropper.R.string.text_ok_change_tags_activity))
                .negativeText(getString(com.selvotro.cropper.R.string.text_cancel))
                .positiveColorRes(com.selvotro.cropper.R.color.primary)
                .negativeColorRes(com.selvotro.cropper.R.color.primary)
                .onPositive((materialDialog, dialogAction) -> {
                    getPresenter().eraseNoteFromTrash(noteId);
                })
                .show();
    }

    @Override
    public void loadToolbarsData() {
        inflateToolbars();
        initToolbars();
    }

    @Override
    public void loadContentData() {
        getPresenter().loadList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted on every resume so that other panels mark this folder as selected again.
        Bus.post(SelectionChangedEvent.getFolderEvent(currentFolderId));
    }

    // TOOLBARS
    private void inflateToolbars() {
        MODE panelMode = getPanelMode();

        ToolbarLayoutView[] toolbarLayoutViews = ((ActualToolbarsInteraction) getContext()).getActualToolbarsByPanelMode(panelMode);
        toolbar1 = toolbarLayoutViews[0];
        toolbar2 = toolbarLayoutViews[1];

        switch (panelMode) {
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

    /**
     * Mirrors the switch in inflateToolbars so that each mode's listeners match the icons it
     * received. An unknown mode again falls back to phone.
     */
    private void initToolbars() {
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
    }

    /**
     * Each inflate variant clears both toolbars, then sets the menu inside the canEdit callback:
     * menu_trash when the workspace is editable, menu_trash_read otherwise. Standalone and
     * portrait panel 2 use a back arrow, and both panel 1 modes use the drawer menu icon.
     */
    private void inflatePhone() {
        toolbar1.removeAllViews();
        toolbar1.setTitle(getPresenter().getCurrentFolderFullPathInTrash());
        toolbar1.setNavigation(co.lorretia.core.R.drawable.ic_back_arrow);

        toolbar2.clearMenu();
        WorkSpaceManager.canEdit(canEdit -> {
            toolbar2.setMenu(canEdit ? R.menu.menu_trash : R.menu.menu_trash_read);
            return null;
        });
    }

    private void inflateTabletPortraitPanel1() {
        toolbar1.removeAllViews();
        toolbar1.setTitle(getPresenter().getCurrentFolderFullPathInTrash());
        toolbar1.setNavigation(com.selvotro.cropper.R.drawable.ic_menu_light_24px);

        toolbar2.clearMenu();
        WorkSpaceManager.canEdit(canEdit -> {
            toolbar2.setMenu(canEdit ? R.menu.menu_trash : R.menu.menu_trash_read);
            return null;
        });
    }

    private void inflateTabletPortraitPanel2() {
        toolbar1.removeAllViews();
        toolbar1.setTitle(getPresenter().getCurrentFolderFullPathInTrash());
        toolbar1.setNavigation(co.lorretia.core.R.drawable.ic_back_arrow);

        toolbar2.clearMenu();
        WorkSpaceManager.canEdit(canEdit -> {
            toolbar2.setMenu(canEdit ? R.menu.menu_trash : R.menu.menu_trash_read);
            return null;
        });
    }

    private void inflateTabletHorizontalPanel1() {
        toolbar1.removeAllViews();
        toolbar1.setTitle(getPresenter().getCurrentFolderFullPathInTrash());
        toolbar1.setNavigation(com.selvotro.cropper.R.drawable.ic_menu_light_24px);

        toolbar2.clearMenu();
        WorkSpaceManager.canEdit(canEdit -> {
            toolbar2.setMenu(canEdit ? R.menu.menu_trash : R.menu.menu_trash_read);
            return null;
        });
    }

    /**
     * The horizontal panel 2 toolbar gets no title and no navigation icon, only the menu.
     */
    private void inflateTabletHorizontalPanel2() {
        toolbar1.removeAllViews();
        toolbar1.setNavigation(null, null);

        toolbar2.clearMenu();
        WorkSpaceManager.canEdit(canEdit -> {
            toolbar2.setMenu(canEdit ? R.menu.menu_trash : R.menu.menu_trash_read);
            return null;
        });
    }

    private void initPhone() {
        // The back arrow behaves like the system back press. In the panel 1 variants the icon
        // toggles the drawer instead, so the activity must implement IDrawerStateChange.
        toolbar1.setNavigationOnIcoClickListener(() -> getActivity().onBackPressed());
        toolbar2.setOnMenuItemClick(menuItemClick);
    }

    private void initTabletPortraitPanel1() {
        toolbar1.setNavigationOnIcoClickListener(() -> ((IDrawerStateChange)getActivity()).changeDrawerLayoutState());
        toolbar2.setOnMenuItemClick(menuItemClick);
    }

    private void initTabletPortraitPanel2() {
        toolbar1.setNavigationOnIcoClickListener(() -> getActivity().onBackPressed());
        toolbar2.setOnMenuItemClick(menuItemClick);
    }

    private void initTabletHorizontalPanel1() {
        toolbar1.setNavigationOnIcoClickListener(() -> ((IDrawerStateChange)getActivity()).changeDrawerLayoutState());
        toolbar2.setOnMenuItemClick(menuItemClick);
    }

    /**
     * No navigation listener is set here, matching the missing navigation icon from
     * inflateTabletHorizontalPanel2.
     */
    private void initTabletHorizontalPanel2() {
        toolbar2.setOnMenuItemClick(menuItemClick);
    }

    /**
     * Shared by every panel mode. Every action is refused with a snackbar while a sync is running.
     * "Empty folder" asks to erase the whole trash. "Restore folder" first asks the presenter
     * whether this is the trash folder itself.
     */
    private ToolbarLayoutView.OnMenuItemClick menuItemClick = item -> {
        if (App.getRunningSyncType() != App.SYNC_TYPES.NONE) {
            SnackCompat.getInstance(getActivity(), com.selvotro.cropper.R.string.action_during_sync_error).show();
            return;
        }

        switch (item.getItemId()) {
            case R.id.menu_empty_folder:
                showEraseTrashDialog();
                break;
            case R.id.menu_restore_folder:
                // in the trash folder check for restorable data first, otherwise just ask to restore the folder
                if(getPresenter().isTrashFolder()) {
                    if(getPresenter().isAvailableDataForRestoreFromTrash()) {
                        showRestoreAllDataFromTrashDialog();
                    } else {
                        onRestoreFailedTrashIsEmpty();
                    }
                } else {
                    showRestoreFolderDialog();
                }

                break;
        }
    };

    /**
     * Confirming calls emptyTrash on the presenter. The result comes back through onEmptyTrash.
     */
    private void showEraseTrashDialog() {
        BaseDialogCompat.getIntance(getContext())
                .content(getString(com.selvotro.cropper.R.string.dialog_erase_trash_content))
                .positiveText(getString(com.selvotro.cropper.R.string.text_ok_change_tags_activity))
                .negativeText(getString(com.selvotro.cropper.R.string.text_cancel))
                .positiveColorRes(com.selvotro.cropper.R.color.primary)
                .negativeColorRes(com.selvotro.cropper.R.color.primary)
                .onPositive((materialDialog, dialogAction) -> getPresenter().emptyTrash())
                .show();
    }

    private void showRestoreAllDataFromTrashDialog() {
        BaseDialogCompat.getIntance(getContext())
                .content(getString(com.selvotro.cropper.R.string.restore_all_from_trash))
                .positiveText(getString(com.selvotro.cropper.R.string.text_ok_change_tags_activity))
                .negativeText(getString(com.selvotro.cropper.R.string.text_cancel))
                .onPositive((materialDialog, dialogAction) -> getPresenter().restoreAllDataFromTrash())
                .show();
    }

    /**
     * Shown when a restore-all is requested but the presenter reports nothing to restore, so no
     * dialog is opened.
     */
    private void onRestoreFailedTrashIsEmpty() {
        SnackCompat.getInstance(getContext(), getString(com.selvotro.cropper.R.string.trash_is_empty)).show();
    }

    /**
     * Chooses the message from the folder's restore target. An empty parent id or "root" gives the
     * plain restore text. An id that getFolder resolves gives text naming that folder. If
     * getFolder returns null, the plain text is used again. For example, a parent id "root" shows
     * text_restore_folder without looking anything up by title.
     */
    private void showRestoreFolderDialog() {
        String parentId = getPresenter().getAvailableForRestoreFolderParentId();

        // without a known non-root parent the plain restore message is shown
        FolderObj folder = StringUtils.isEmpty(parentId) ? null : getPresenter().getFolder(parentId);

        String content = "root".equals(parentId) || folder == null
                ? getString(com.selvotro.cropper.R.string.text_restore_folder)
                : getString(com.selvotro.cropper.R.string.text_restore_folder_in, folder.getTitle());

        BaseDialogCompat.getIntance(getContext())
                .content(content)
                .positiveText(getString(com.selvotro.cropper.R.string.text_ok_change_tags_activity))
                .negativeText(getString(com.selvotro.cropper.R.string.text_cancel))
                .onPositive((materialDialog, dialogAction) -> getPresenter().restoreFolderFromTrash())
                .show();
    }

    @Override
    public void onNotesLoaded(OrderedCollection<NoteObj> list) {
        // Hands the loaded collection to the adapter, which then reports the new size through
        // onListDataChangeListener and so updates the placeholder.
        adapter.setNotes(recyclerView, -1, -1, list);
    }

    @Override
    public void onItemsRestoredFromTrash() {
        getPresenter().loadList();
    }

    /**
     * In standalone and portrait panel 2 modes, a restored folder starts an auto-sync, returns
     * RESULT_OK to the caller and closes the screen. In other modes this callback does nothing.
     */
    @Override
    public void onFolderRestoredFromTrash() {
        if(getPanelMode() == MODE.STANDALONE || getPanelMode() == MODE.PORTRAIT_TABLET_PANEL_2) {
            SyncManager.autoSync();
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onNoteRestoredFromTrash() {
        // The note list is reloaded in every mode. Auto-sync runs only in the modes where this
        // fragment owns its own screen.
        if(getPanelMode() == MODE.STANDALONE || getPanelMode() == MODE.PORTRAIT_TABLET_PANEL_2) {
            SyncManager.autoSync();
        }
        getPresenter().loadList();
    }

    @Override
    public void onAllDataRestoredFromTrash() {
        // Same screen-closing rule as a folder restore. In the remaining modes the list is
        // reloaded instead, so the panel stays open showing an empty or reduced trash.
        if(getPanelMode() == MODE.STANDALONE || getPanelMode() == MODE.PORTRAIT_TABLET_PANEL_2) {
            SyncManager.autoSync();
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().onBackPressed();
        } else {
            getPresenter().loadList();
        }
    }

    @Override
    public void onNoteEraseFromTrash() {
        // Erasing a single note never closes the screen. It only syncs in the owning modes and
        // then reloads.
        if(getPanelMode() == MODE.STANDALONE || getPanelMode() == MODE.PORTRAIT_TABLET_PANEL_2) {
            SyncManager.autoSync();
        }
        getPresenter().loadList();
    }

    @Override
    public void onEmptyTrash() {
        // In the owning modes the screen is closed with RESULT_OK. loadList is still called
        // afterwards in every mode.
        if(getPanelMode() == MODE.STANDALONE || getPanelMode() == MODE.PORTRAIT_TABLET_PANEL_2) {
            SyncManager.autoSync();
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().onBackPressed();
        }
        getPresenter().loadList();
    }

    /**
     * Lets another panel switch this fragment to a different folder without recreating it. The
     * empty-list text is recomputed with the same "trash" rule as getExtrasFromIntent, the
     * selection is announced, and the list is reloaded.
     */
    @Override
    public void loadFolderNotes(String folderId) {
        this.currentFolderId = folderId;
        viewHolderText = getString("trash".equals(currentFolderId)
                ? com.selvotro.cropper.R.string.trash_is_empty
                : com.selvotro.cropper.R.string.folder_is_empty);
        Bus.post(SelectionChangedEvent.getFolderEvent(currentFolderId));
        getPresenter().loadList();
    }

    @Override
    public String getCurrentFolderId() {
        return currentFolderId;
    }

    /**
     * Shows or hides the tablet overlay that sits behind an open FAB menu. Tapping the overlay
     * posts an event that collapses that menu. When the layout has no overlay view, nothing
     * happens.
     */
    @Override
    public void changeBasisVisibility(boolean show) {
        View view = getView().findViewById(R.id.fab_menu_tablet_overlay);
        if(view != null){
            view.setOnClickListener(view1 -> Bus.post(new CollapseFabMenuEvent()));
            view.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the preview opened by openPreviewNote reloads the list whatever the
        // result code, since the note may have been changed there.
        if (requestCode == OpenFragmentManager.PREVIEW_REQUEST_CODE) {
            getPresenter().loadList();
        }
    }
}
