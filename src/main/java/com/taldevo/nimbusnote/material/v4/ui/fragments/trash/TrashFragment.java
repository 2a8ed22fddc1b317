/*
 * Shows the notes of one trashed folder, or of the trash itself, and lets the user restore them or
 * erase them for good. The folder id comes from the fragment arguments in onCreate, before the
 * adapter is built, and loadFolderNotes can later switch it in place. The presenter loads the
 * notes and calls back onNotesLoaded, which feeds the adapter. The toolbars are borrowed from the
 * host activity for the current panel mode: each is first filled with a title, navigation icon and
 * menu, then wired to listeners. Tapping an item opens a preview, while long or double taps and
 * the toolbar menu open confirmation dialogs whose positive button calls the presenter.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.trash;

import ablack13.blackhole_core.bus.Bus;
import ablack13.blackhole_core.utils.DeviceUtils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import com.bvblogic.nimbusnote.R;
import com.getbase.floatingactionbutton.CollapseFabMenuEvent;
import com.taldevo.nimbusnote.material.v3.utils.HidingRecyclerViewScrollListener;
import com.taldevo.nimbusnote.material.v4.adapters.base.LazyRecyclerBaseV2Adapter;
import com.taldevo.nimbusnote.material.v4.adapters.beans.OrderedCollection;
import com.taldevo.nimbusnote.material.v4.adapters.notes.BaseNotesListAdapter;
import com.taldevo.nimbusnote.material.v4.adapters.notes.NotesListAdapter;
import com.taldevo.nimbusnote.material.v4.adapters.notes.NotesPlatesAdapter;
import com.taldevo.nimbusnote.material.v4.db.tables.FolderObj;
import com.taldevo.nimbusnote.material.v4.db.tables.NoteObj;
import co.lorretia.note.utils.event_bus.SelectionChangedEvent;
import com.taldevo.nimbusnote.material.v4.interactions.ActualToolbarsInteraction;
import com.taldevo.nimbusnote.material.v4.interactions.DrawerStateChangeInteraction;
import com.taldevo.nimbusnote.material.v4.interactions.MultiPanelInteraction;
import com.taldevo.nimbusnote.material.v4.interactions.OneToolbarInteraction;
import com.taldevo.nimbusnote.material.v4.rx.RxPanelHelper;
import com.taldevo.nimbusnote.material.v4.ui.dialogs.BaseDialogCompat;
import com.taldevo.nimbusnote.material.v4.ui.fragments.BasePanelFragment;
import com.taldevo.nimbusnote.material.v4.ui.fragments.manager.OpenFragmentManager;
import com.taldevo.nimbusnote.material.v4.ui.views.ToolbarLayoutView;
import com.taldevo.nimbusnote.material.v4.utils.NotesListViewMode;
import com.taldevo.nimbusnote.material.v4.utils.RecyclerViewPositionHelper;
import com.taldevo.nimbusnote.material.v4.utils.StringUtils;
import com.taldevo.nimbusnote.material.v4.views.SnackbarCompat;

import java.util.LinkedHashMap;

public class TrashFragment extends BasePanelFragment<TrashView, TrashPresenter>
        implements TrashView {

    /**
     * Key under which newInstance stores the folder id; getExtrasFromIntent reads it back from the
     * same arguments bundle.
     */
    private static final String ARGUMENT_FOLDER_ID = "argument_folder_id";

    /**
     * Values stored in the context menu map; the dialog callback switches on them to choose
     * between erasing and restoring.
     */
    public final int ERASE_FROM_TRASH = 1;
    public final int RESTORE_FROM_TRASH = 2;


    private RecyclerView recyclerView;
    private BaseNotesListAdapter adapter;
    private View emptyListHolder;
    /**
     * Text for the empty-list placeholder: the id "trash" selects the trash-empty message, and any
     * other id selects the folder-empty message.
     */
    private String viewHolderText;
    private String currentFolderId;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerViewPositionHelper recyclerViewPositionHelper;
    private ToolbarLayoutView toolbar1;
    private ToolbarLayoutView toolbar2;


    /**
     * The folder id must be supplied here, since onCreate backs out of the screen when the
     * argument is missing or null.
     */
    public static TrashFragment newInstance(String folderId) {
        TrashFragment trashFragment = new TrashFragment();
        Bundle args = new Bundle();
        args.putString(ARGUMENT_FOLDER_ID, folderId);
        trashFragment.setArguments(args);
        return trashFragment;
    }

    @Override
    protected boolean isNeedRetainInstance() {
        return true;
    }

    @Override
    public TrashPresenter createPresenter() {
        return new TrashPresenterImpl();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a usable folder id the host is sent back; the adapter is still built on the next
        // line either way.
        if(!getExtrasFromIntent()) getActivity().onBackPressed();
        // Must run before initUI, because configRecyclerView chooses margins from the adapter's
        // type and attaches it.
        adapter = getListAdapter();
    }

    @SuppressWarnings("all")
    private boolean getExtrasFromIntent() {
        boolean result = false;
        if (getArguments() != null) {
            currentFolderId = getArguments().getString(ARGUMENT_FOLDER_ID);
            viewHolderText = "trash".equals(currentFolderId) ?
                    getString(R.string.trash_is_empty) : getString(R.string.folder_is_empty);
            // Only a non-null id counts as success; the placeholder text is set even when the id
            // is null.
            result = currentFolderId != null;
        }
        return result;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.v4_fragment_trash_list;
    }

    @Override
    public void initUI(View rootView) {
        recyclerView = rootView.findViewById(R.id.recyclerView);
        emptyListHolder = rootView.findViewById(R.id.empty_holder);
        configRecyclerView(rootView);
    }

    private void configRecyclerView(View rootView) {
        layoutManager = getLayoutManager();
        this.recyclerView.setLayoutManager(layoutManager);
        // The flag passed in is true on non-smart screens. Only the toolbar callbacks do anything
        // here; the FAB and scroll-to-top callbacks are deliberately empty.
        this.recyclerView.addOnScrollListener(new HidingRecyclerViewScrollListener(!DeviceUtils.isSmartScreen(getContext())) {

            @Override
            public void onHideToolbarContainer() {
                recyclerView.post(() -> onHideToolbar());
            }

            @Override
            public void onShowToolbarContainer() {
                recyclerView.post(() -> onShowToolbar());
            }

            @Override
            public void onHideFabButton() {}

            @Override
            public void onShowFabButton() {}

            @Override
            public void onHideScrollToTopButton() {}

            @Override
            public void onShowScrollToTopButton() {}
        });

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) rootView.getLayoutParams();
        // setMargins takes pixels, so the plates layout gets 8 px on the left and right of the
        // root view, and the list layout gets none.
        if (adapter instanceof NotesPlatesAdapter) {
            layoutParams.setMargins(8, 0, 8, 0);
        } else {
            layoutParams.setMargins(0, 0, 0, 0);
        }

        this.recyclerView.setAdapter(adapter);
        // Built after the adapter is attached; onNotesLoaded reads the visible item range through
        // it.
        this.recyclerViewPositionHelper = RecyclerViewPositionHelper.createHelper(this.recyclerView);
    }

    private RecyclerView.LayoutManager getLayoutManager() {
        RecyclerView.LayoutManager layoutManager;
        // A staggered grid is used only on non-smart screens in mode 6. For example, if the second
        // panel is added it gets 1 column, otherwise a large screen gets 3 and any other screen 2.
        // Every other case uses a linear list.
        if (!DeviceUtils.isSmartScreen(getActivity())
                && NotesListViewMode.getNotesListMode() == 6) {
            // The host context must implement MultiPanelInteraction for this cast to succeed.
            Fragment panel2 = ((MultiPanelInteraction) getContext()).getPanel2();
            boolean isPanelExpanded = panel2 != null && panel2.isAdded();
            layoutManager = new StaggeredGridLayoutManager(
                    isPanelExpanded ? 1 : (DeviceUtils.isLargeScreen(getContext()) ? 3 : 2),
                    StaggeredGridLayoutManager.VERTICAL
            );
        } else {
            layoutManager = new LinearLayoutManager(getContext());
        }
        return layoutManager;
    }

    public void onShowToolbar() {
        this.recyclerView.post(() -> {
            // The host must implement OneToolbarInteraction; if it has no container, nothing is
            // animated.
            View container = ((OneToolbarInteraction) getContext()).getOneToolbarContainer();
            if(container != null) container.animate()
                    .translationY(0)
                    .setInterpolator(new DecelerateInterpolator(2));
        });

    }

    public void onHideToolbar() {
        this.recyclerView.post(() -> {
            View container = ((OneToolbarInteraction) getContext()).getOneToolbarContainer();
            if(container != null) container.animate()
                    .translationY(-container.getHeight())
                    .setInterpolator(new AccelerateInterpolator(2));
        });
    }

    private BaseNotesListAdapter getListAdapter() {
        BaseNotesListAdapter adap;
        // Mode 6, the same value getLayoutManager checks, gives plates. On smart screens the
        // plates still sit in a linear layout, because the grid is skipped there.
        switch (NotesListViewMode.getNotesListMode()) {
            case 6:
                adap = new NotesPlatesAdapter(getContext(), clickListener, onListDataChangeListener);
                break;
            default:
                adap = new NotesListAdapter(getContext(), clickListener, onListDataChangeListener);
                break;
        }

        return adap;
    }

    /**
     * A single click opens a preview; a double click and a long click both open the same
     * restore/delete menu for that note's global id.
     */
    private LazyRecyclerBaseV2Adapter.OnDoubleClickListener<NoteObj> clickListener
            = new LazyRecyclerBaseV2Adapter.OnDoubleClickListener<NoteObj>() {
        @Override
        public void onItemSingleClickListener(NoteObj note) {
            TrashFragment.this.openPreviewNote(note.realmGet$globalId());
        }

        @Override
        public void onItemDoubleClickListener(NoteObj note) {
            TrashFragment.this.showContextMenu(note.realmGet$globalId());
        }

        @Override
        public void onItemLongClickListener(NoteObj note) {
            TrashFragment.this.showContextMenu(note.realmGet$globalId());
        }
    };

    private void openPreviewNote(String noteGlobalId) {
        OpenFragmentManager.openPreviewStandaloneFromTrash(this, noteGlobalId);
    }

    private void showContextMenu(final String globalId) {
        // A LinkedHashMap keeps insertion order, so Restore is item 0 and Delete is item 1. The
        // callback maps the clicked position back to its label and then the label back to its
        // action code.
        LinkedHashMap<String, Integer> menu = new LinkedHashMap<>();
        menu.put(getString(R.string.text_restore), RESTORE_FROM_TRASH);
        menu.put(getString(R.string.text_delete), ERASE_FROM_TRASH);
        Object[] objectArray = menu.keySet().toArray();
        String[] menuItems = new String[objectArray.length];
        for (int i = 0; i < objectArray.length; i++) {
            menuItems[i] = (String) objectArray[i];
        }

        BaseDialogCompat.getIntance(getContext())
                .items(menuItems)
                .itemsCallback((dialog, itemView, position, text) -> {
                    switch (menu.get(menuItems[position])) {
                        case ERASE_FROM_TRASH:
                            showEraseNoteFromTrashDialog(globalId);
                            break;
                        case RESTORE_FROM_TRASH:
                            showRestoreNoteFromTrashDialog(globalId);
                            break;
                        default:
                            break;
                    }
                })
                .show();
    }

    private void showRestoreNoteFromTrashDialog(String globalId) {
        // The presenter chooses where the note would return. "root" gives the plain message; any
        // other id is looked up so the message can name that folder's title.
        String newParentId = getPresenter().getAvailableForRestoreNoteParentId(globalId);
        BaseDialogCompat.getIntance(getContext())
                .content("root".equals(newParentId)
                        ? getString(R.string.restore_note)
                        : getString(R.string.restore_note_to, getPresenter().getFolder(newParentId).getTitle()))
                .positiveText(getString(R.string.text_ok_change_tags_activity))
                .negativeText(getString(R.string.text_cancel))
                .positiveColorRes(R.color.primary)
                .negativeColorRes(R.color.primary)
                .onPositive((dialog, which) -> {
                    // The note is restored only on confirmation; cancelling leaves it in the
                    // trash.
                    getPresenter().restoreNoteFromTrash(globalId);
                })
                .show();
    }

    private void showEraseNoteFromTrashDialog(String globalId) {
        // The confirmation text names the note by its title, fetched from the presenter by global
        // id.
        BaseDialogCompat.getIntance(getContext())
                .content(getString(R.string.erase_note_from_trash,
                        getPresenter().getNote(globalId).getTitle()))
                .positiveText(getString(R.string.text_ok_change_tags_activity))
                .negativeText(getString(R.string.text_cancel))
                .positiveColorRes(R.color.primary)
                .negativeColorRes(R.color.primary)
                .onPositive((dialog, which) -> {
                    getPresenter().eraseNoteFromTrash(globalId);
                })
                .show();
    }

    private LazyRecyclerBaseV2Adapter.OnDataChangedListener onListDataChangeListener
            = new LazyRecyclerBaseV2Adapter.OnDataChangedListener() {
        @Override
        public void onDataChanged(int size) {
            ((TextView) emptyListHolder.findViewById(R.id.text_no_notes_frame))
                    .setText(viewHolderText);
            // The placeholder text is reset on every change because loadFolderNotes can switch
            // between the trash and folder messages. The holder is visible only when the list is
            // empty.
            emptyListHolder.setVisibility(size == 0 ? View.VISIBLE : View.INVISIBLE);
        }
    };

    @Override
    public void loadToolbarsData() {
        // Order matters: inflateToolbars reassigns the toolbar1 and toolbar2 fields, and
        // initToolbars then attaches listeners to those same views.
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
        // Each resume announces the current folder on the bus as the selected one; loadFolderNotes
        // does the same after a switch.
        Bus.post(SelectionChangedEvent.getFolderEvent(currentFolderId));
    }

    private void inflateToolbars() {
        RxPanelHelper.MODE panelMode = getPanelMode();
        // The host must implement ActualToolbarsInteraction and return at least two toolbars:
        // index 0 carries the title and navigation, index 1 carries the menu.
        ToolbarLayoutView[] toolbars = ((ActualToolbarsInteraction) getContext())
                .getActualToolbarsByPanelMode(panelMode);
        toolbar1 = toolbars[0];
        toolbar2 = toolbars[1];
        // Any mode not listed falls back to the phone layout, and initToolbars uses the same
        // fallback, so each mode gets its matching listeners.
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
                break;
        }
    }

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
                break;
        }
    }

    @SuppressWarnings("all")
    private void inflatePhone() {
        // The toolbars are shared with the host, so their previous contents and menu are cleared
        // before this screen's items go in.
        toolbar1.removeAllViews();
        toolbar1.setTitle(getPresenter().getCurrentFolderFullPathInTrash());
        toolbar1.setNavigation(R.drawable.ic_arrow_back_light_24px);
        toolbar2.clearMenu();
        toolbar2.setMenu(R.menu.menu_trash);
    }

    @SuppressWarnings("all")
    private void inflateTabletPortraitPanel1() {
        toolbar1.removeAllViews();
        toolbar1.setTitle(getPresenter().getCurrentFolderFullPathInTrash());
        // Both panel 1 modes show a menu icon, and their init methods wire it to the drawer toggle
        // instead of back navigation.
        toolbar1.setNavigation(R.drawable.ic_menu_light_24px);
        toolbar2.clearMenu();
        toolbar2.setMenu(R.menu.menu_trash);
    }

    @SuppressWarnings("all")
    private void inflateTabletPortraitPanel2() {
        toolbar1.removeAllViews();
        toolbar1.setTitle(getPresenter().getCurrentFolderFullPathInTrash());
        toolbar1.setNavigation(R.drawable.ic_arrow_back_light_24px);
        toolbar2.clearMenu();
        toolbar2.setMenu(R.menu.menu_trash);
    }

    @SuppressWarnings("all")
    private void inflateTabletHorizontalPanel1() {
        toolbar1.removeAllViews();
        toolbar1.setTitle(getPresenter().getCurrentFolderFullPathInTrash());
        toolbar1.setNavigation(R.drawable.ic_menu_light_24px);
        toolbar2.clearMenu();
        toolbar2.setMenu(R.menu.menu_trash);
    }

    @SuppressWarnings("all")
    private void inflateTabletHorizontalPanel2() {
        toolbar1.removeAllViews();
        // In horizontal panel 2 there is no title and navigation is removed, which is why
        // initTabletHorizontalPanel2 sets only the menu listener.
        toolbar1.setNavigation(null, null);
        toolbar2.clearMenu();
        toolbar2.setMenu(R.menu.menu_trash);
    }


    private void initPhone() {
        // In standalone mode the navigation icon acts as back.
        toolbar1.setNavigationOnIcoClickListener(() -> { getActivity().onBackPressed();});
        toolbar2.setOnMenuItemClick(menuItemClick);
    }

    private void initTabletPortraitPanel1() {
        toolbar1.setNavigationOnIcoClickListener(() -> {
            ((DrawerStateChangeInteraction) getActivity()).changeDrawerLayoutState();
        });
        toolbar2.setOnMenuItemClick(menuItemClick);
    }

    private void initTabletPortraitPanel2() {
        toolbar1.setNavigationOnIcoClickListener(() -> { getActivity().onBackPressed();});
        toolbar2.setOnMenuItemClick(menuItemClick);
    }

    private void initTabletHorizontalPanel1() {
        toolbar1.setNavigationOnIcoClickListener(() -> {
            ((DrawerStateChangeInteraction) getActivity()).changeDrawerLayoutState();
        });
        toolbar2.setOnMenuItemClick(menuItemClick);
    }

    private void initTabletHorizontalPanel2() {
        toolbar2.setOnMenuItemClick(menuItemClick);
    }

    private ToolbarLayoutView.OnMenuItemClick menuItemClick = item -> {
        switch (item.getItemId()) {
            case R.id.menu_restore_folder:
                // Inside the trash, restore means restoring everything, or a snackbar if nothing
                // can be restored. Inside a trashed folder, it restores just that folder.
                if (getPresenter().isTrashFolder()) {
                    if(getPresenter().isAvailableDataForRestoreFromTrash()) {
                        showRestoreAllDataFromTrashDialog();
                    } else {
                        onRestoreFailedTrashIsEmpty();
                    }
                } else {
                    showRestoreFolderDialog();
                }
                break;
            // "Empty folder" always opens the erase-trash confirmation, whichever folder is shown.
            case R.id.menu_empty_folder:
                showEraseTrashDialog();
                break;
            default:
                break;
        }
    };

    private void showEraseTrashDialog() {
        BaseDialogCompat.getIntance(getContext())
                .content(getString(R.string.dialog_erase_trash_content))
                .positiveText(getString(R.string.text_ok_change_tags_activity))
                .negativeText(getString(R.string.text_cancel))
                .positiveColorRes(R.color.primary)
                .negativeColorRes(R.color.primary)
                .onPositive((dialog, which) -> getPresenter().emptyTrash())
                .show();
    }

    private void showRestoreAllDataFromTrashDialog() {
        BaseDialogCompat.getIntance(getContext())
                .content(getString(R.string.restore_all_from_trash))
                .positiveText(getString(R.string.text_ok_change_tags_activity))
                .negativeText(getString(R.string.text_cancel))
                .onPositive((dialog, which) -> {
                    getPresenter().restoreAllDataFromTrash();
                })
                .show();
    }

    private void onRestoreFailedTrashIsEmpty() {
        // The only feedback for a restore-all attempt when the presenter reports nothing to
        // restore.
        SnackbarCompat.getInstance(getContext(), getString(R.string.trash_is_empty)).show();
    }

    @SuppressWarnings("all")
    private void showRestoreFolderDialog() {
        String newParentId = getPresenter().getAvailableForRestoreFolderParentId();
        // An empty id skips the lookup. An empty id, "root", or a folder the presenter does not
        // find all fall back to the generic restore message.
        FolderObj folder = StringUtils.isEmpty(newParentId) ? null : getPresenter().getFolder(newParentId);
        BaseDialogCompat.getIntance(getContext())
                .content("root".equals(newParentId) || folder == null
                        ? getString(R.string.text_restore_folder)
                        : getString(R.string.text_restore_folder_in, folder.getTitle()))
                .positiveText(getString(R.string.text_ok_change_tags_activity))
                .negativeText(getString(R.string.text_cancel))
                .onPositive((dialog, which) -> {
                    getPresenter().restoreFolderFromTrash();
                })
                .show();
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    // TrashView implementation
    /////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onNotesLoaded(OrderedCollection<NoteObj> notes) {
        // The current visible range is handed to the adapter together with the new notes.
        int first = recyclerViewPositionHelper.findFirstVisibleItemPosition();
        int last = recyclerViewPositionHelper.findLastVisibleItemPosition();
        adapter.setNotes(recyclerView, first, last, notes);
    }

    @Override
    public void onFolderRestoredFromTrash() {
        // Only standalone and portrait panel 2 close the screen, reporting RESULT_OK to the
        // activity; other panel modes do nothing here.
        if (getPanelMode() == RxPanelHelper.MODE.STANDALONE || getPanelMode() == RxPanelHelper.MODE.PORTRAIT_TABLET_PANEL_2) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onAllDataRestoredFromTrash() {
        if (getPanelMode() == RxPanelHelper.MODE.STANDALONE || getPanelMode() == RxPanelHelper.MODE.PORTRAIT_TABLET_PANEL_2) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().onBackPressed();
        } else {
            // In the side-by-side modes the screen stays open and the list is reloaded in place.
            getPresenter().loadList();
        }
    }

    @Override
    public void loadFolderNotes(String folderId) {
        // Switches folders without recreating the fragment: the placeholder text, the bus
        // selection and the list all follow the new id.
        currentFolderId = folderId;
        viewHolderText = "trash".equals(currentFolderId) ?
                getString(R.string.trash_is_empty) : getString(R.string.folder_is_empty);
        Bus.post(SelectionChangedEvent.getFolderEvent(currentFolderId));
        getPresenter().loadList();
    }

    @Override
    public String getCurrentFolderId() {
        return currentFolderId;
    }


    @Override
    public void changeBasisVisibility(boolean isVisible) {
        // The FAB may be missing from this layout, in which case nothing happens. INVISIBLE hides
        // it but keeps its space.
        View fab = getView().findViewById(R.id.fab_basis);
        if (fab != null) {
            fab.setOnClickListener(v -> {
                Bus.post(new CollapseFabMenuEvent());
            });
            fab.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void onItemsRestoredFromTrash() {
        Toast.makeText(getContext(), getString(R.string.done), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Coming back from the preview request reloads the list; other request codes are
            // ignored.
            case OpenFragmentManager.PREVIEW_REQUEST_CODE:
                getPresenter().loadList();
                break;
            default:
                break;
        }
    }
}
