/*
 * Shows the notes list panel for all notes, one folder or one tag, with an optional favorites tab.
 * A presenter loads the data and calls back into the view methods here. The static factories and
 * intent helpers pack a mode, folder, tag, note id and favorites flag into arguments, and onCreate
 * unpacks them into the fields that most later methods read. initUI wires the empty holder, tabs,
 * create buttons, list, swipe-to-create drawer and pull-to-sync. Every reload builds a fresh
 * adapter and layout manager from the stored view mode, and onNotesLoaded re-picks the selected
 * note and may open it in a preview panel after a 500 ms debounce.
 */
package co.lorretia.nimbusnote.fragment.notes;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.Nullable;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.SpinnerAdapter;
import android.widget.Toast;

import co.lorretia.core.base.ui.view.Spinner2;
import co.lorretia.core.bus.Bus;
import co.lorretia.core.interaction.CleanStackOnSetInteraction;
import co.lorretia.core.interaction.MultiPanelInteraction;
import co.lorretia.core.interaction.RxPanelHelper;
import co.lorretia.core.interaction.ToolbarShadowInteraction;
import co.lorretia.core.interaction.ToolbarsStateInteraction;
import co.lorretia.core.ui.base.fragment.BasePanelFragment;
import co.lorretia.core.ui.dialog.BaseDialogCompat;
import co.lorretia.core.ui.view.SnackbarCompat;
import co.lorretia.core.ui.view.ToolbarLayoutView;
import co.lorretia.core.utils.DeviceUtils;
import co.lorretia.core.utils.HandlerUtils;
import co.lorretia.core.utils.KeyboardHelper;
import co.lorretia.core.utils.Logger;
import co.lorretia.core.utils.StringUtils;
import co.lorretia.core.utils.ThemeUtils;
import co.lorretia.nimbusnote.crypt.NoteCryptManager;
import co.lorretia.nimbusnote.crypt.dialog.DecryptNotePassCheckForOpenDialog;
import co.lorretia.nimbusnote.views.NotesEmptyViewHolderView;
import co.lorretia.nimbusnote.views.colorselector.ColorSelectorDialog;
import co.lorretia.note.adapter.ToolbarFolderNotesListAdapter;
import co.lorretia.note.adapter.ToolbarTagNotesListAdapter;
import co.lorretia.note.adapter.base.LazyRecyclerBaseV2Adapter;
import co.lorretia.note.adapter.beans.FolderToolbarObj;
import co.lorretia.note.adapter.beans.OrderedCollection;
import co.lorretia.note.adapter.notes.BaseNotesListAdapter;
import co.lorretia.note.adapter.notes.NotesListAdapter;
import co.lorretia.note.adapter.notes.NotesPlatesAdapter;
import co.lorretia.note.app.App;
import co.lorretia.note.app.WorkSpaceManager;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.migration.MigrationManager;
import co.lorretia.note.db.tables.FolderObj;
import co.lorretia.note.db.tables.NoteObj;
import co.lorretia.note.db.tables.ReminderObj;
import co.lorretia.note.db.tables.TagObj;
import co.lorretia.note.dialog.FolderChooseDialog;
import co.lorretia.note.dialog.SharedLinkDialog;
import co.lorretia.note.fragment.OpenFragmentManager;
import co.lorretia.note.fragment.preview.PreviewNoteFragment;
import co.lorretia.note.utils.AppConf;
import co.lorretia.note.utils.HidingRecyclerViewScrollListener;
import co.lorretia.note.utils.NotesListViewMode;
import co.lorretia.note.utils.RecyclerViewPositionHelper;
import co.lorretia.note.utils.SortTypeUtil;
import co.lorretia.note.utils.event_bus.SelectionChangedEvent;
import co.lorretia.note.view.fab.FabButton;
import co.lorretia.note.view.fab.FabButtonFabToolbarImpl;
import co.lorretia.note.view.fab.FabButtonFloatActionButtomImpl;
import co.lorretia.note.view.fab.FloatingActionsMenu;
import co.lorretia.note.view.interfaces.IDrawerStateChange;

import com.bowyer.app.fabtoolbar.FabToolbar;
import com.selvotro.cropper.R;
import com.norneno.nimbussdk.net.beans.enums.TransferMode;
import com.norneno.nimbussdk.net.beans.enums.TransferType;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the view the presenter calls back and as the click target for the five create buttons
 * and the scroll-to-top button. toolbar1, toolbar2, isRestored, getPanelMode and getPresenter are
 * not declared here, so they come from the panel base class.
 */
public class NotesFragment extends BasePanelFragment<NotesView, NotesPresenter> implements NotesView,
        CleanStackOnSetInteraction, MultiPanelInteraction.FullscreenOptionalPanel1, View.OnClickListener {

    /**
     * Argument key for a workspace id. When it is present, getExtrasFromIntent switches workspace
     * before it reads and validates the folder id.
     */
    public static final String WORK_SPACE_TO_CHANGE = "workspace_to_change";
    /**
     * Static, so all instances share it. iniEmptyHolder and onWorkSpaceAdded each pass it to the
     * empty holder and then reset it to false, so it affects only the next of those calls.
     */
    public static boolean isAfterWorkSpaceAdd;

    /**
     * Selected note id. null means no selection, which makes isNeedFullScreenMode return true. It
     * is public but is written through setCurrentNoteId.
     */
    public String currentNoteId;
    public String currentTagId;
    /**
     * Stores a MODE enum name. getExtrasFromIntent parses it with valueOf, so a name that is not a
     * MODE constant throws there.
     */
    public static final String ARGUMENT_MODE = "argument_mode";
    private static final String ARGUMENT_FOLDER_ID = "argument_folder_id";
    private static final String ARGUMENT_TAG_TITLE = "argument_tag_title";
    private static final String ARGUMENT_NOTE_ID = "argument_note_id";
    /**
     * Set to true only by the two preview factories. It makes onNotesLoaded open the preview on
     * horizontal tablets and makes getLayoutManager drop the plate grid to one column.
     */
    private static final String ARGUMENT_MANUAL_OPEN_NOTE_IN_PREVIEW = "argument_manual_open_note_in_preview";
    private static final String ARGUMENT_FAVORITE_MODE = "argument_favorite_mode";
    /**
     * Changed only through setCurrentFolderId, which stores null or an id the folder dao contains.
     */
    public String currentFolderId;
    /**
     * Replaced on every sort, view-mode, folder or tag change. Each new instance gets the same
     * clickListener and onListDataChangeListener fields.
     */
    BaseNotesListAdapter adapter;
    /**
     * Set when horizontal panel 1 creates a new preview panel. After that, onCurrentNoteChanged
     * scrolls down to a selected note that lies below the visible rows.
     */
    boolean needScrollToCurrentNote;


    private NotesEmptyViewHolderView emptyHolderView;
    private View bgEmptyHolderView, emptyFavoriteHolderView;

    private DrawerLayout rightDrawerLayout;
    RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;

    private FabButton fabButton;

    /**
     * Created in configRecyclerView. onPanelResume adds it to the list and onPanelPause removes
     * it, so it is attached only once per resume.
     */
    HidingRecyclerViewScrollListener scrollingListener;
    private ImageButton ibScrollToTop;

    private View fabToolbar;

    private boolean isManualOpenNoteInPreview;
    /**
     * Exposed to the presenter through setPreloadContent and isPreloadContent, and cleared at the
     * end of every onNotesLoaded.
     */
    private boolean isPreloadContent;

    /**
     * Starts as ALL_NOTES. The two preview modes are switched to FOLDER_NOTES or TAG_NOTES after
     * the first load that leaves a note selected.
     */
    private NotesView.MODE currentMode = NotesView.MODE.ALL_NOTES;
    NotesView.TAB_MODE currentTabMode = NotesView.TAB_MODE.ALL_NOTES;
    private View llTabLayoutContainer;
    private TabLayout tabLayout;
    /**
     * true from a tab change until the next onNotesLoaded, so that load can move the selection to
     * the first favorite.
     */
    boolean tabSelectChanged;
    /**
     * false until the first checkIfFavoritesTabsStateChanged finishes. That check therefore runs
     * on the first resume only when isRestored() holds, and on every resume after that.
     */
    private boolean isFirstResume;
    /**
     * Localized "all notes" label. The tag spinner compares the chosen item with it to detect the
     * all-notes entry.
     */
    private String ALL_NOTES;

    /**
     * Built in configRecyclerView once the adapter is set; onNotesLoaded and onCurrentNoteChanged
     * read visible positions from it.
     */
    private RecyclerViewPositionHelper recyclerViewPositionHelper;


    /**
     * Writes the extras into an Intent, not into fragment arguments. The fragment reads these keys
     * only through getArguments. In STANDALONE_FOLDER_NOTES mode, onCreate finishes the activity
     * if the folder id fails validation and stays null.
     */
    public static void addFolderExtrasOnePanelToBaseIntent(Intent intent, String folderId) {
        intent.putExtra(ARGUMENT_MODE, NotesView.MODE.STANDALONE_FOLDER_NOTES.name());
        intent.putExtra(ARGUMENT_FOLDER_ID, folderId);
    }

    /**
     * Same as the two-argument form plus a workspace id. getExtrasFromIntent switches to that
     * workspace before setCurrentFolderId checks the folder against the dao.
     */
    public static void addFolderExtrasOnePanelToBaseIntent(Intent intent, String folderId, String workspaceId) {
        intent.putExtra(ARGUMENT_MODE, NotesView.MODE.STANDALONE_FOLDER_NOTES.name());
        intent.putExtra(ARGUMENT_FOLDER_ID, folderId);
        intent.putExtra(WORK_SPACE_TO_CHANGE, workspaceId);
    }

    /**
     * Tag ids are stored without validation, so a tag title put here always reaches currentTagId.
     */
    public static void addTagExtrasOnePanelToBaseIntent(Intent intent, String tagTitle) {
        intent.putExtra(ARGUMENT_MODE, NotesView.MODE.STANDALONE_TAG_NOTES.name());
        intent.putExtra(ARGUMENT_TAG_TITLE, tagTitle);
    }

    /**
     * ALL_NOTES arguments make isNeedToCleanStack return true.
     */
    public static NotesFragment newAllNotesModeInstance() {
        NotesFragment fragment = new NotesFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARGUMENT_MODE, NotesView.MODE.ALL_NOTES.name());
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The favorites flag takes effect only when the favorites bar is enabled in AppConf. Otherwise
     * the all-notes tab is used.
     */
    public static NotesFragment newFavoritesNotesModeInstance() {
        NotesFragment fragment = new NotesFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARGUMENT_MODE, NotesView.MODE.ALL_NOTES.name());
        bundle.putBoolean(ARGUMENT_FAVORITE_MODE, true);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Keeps ALL_NOTES mode but preselects a folder. Because the tag id stays null,
     * loadToolbarsData adds the folder spinner.
     */
    public static NotesFragment newAllNotesModeWithFolderInstance(String folderGlobalID) {
        NotesFragment fragment = new NotesFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARGUMENT_MODE, NotesView.MODE.ALL_NOTES.name());
        bundle.putString(ARGUMENT_FOLDER_ID, folderGlobalID);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Folder mode without preview. The folder id is validated in setCurrentFolderId, and an
     * unknown id leaves the field null.
     */
    public static NotesFragment newFolderNotesModeInstance(String folderGlobalID) {
        NotesFragment fragment = new NotesFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARGUMENT_MODE, NotesView.MODE.FOLDER_NOTES.name());
        bundle.putString(ARGUMENT_FOLDER_ID, folderGlobalID);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The tag title becomes currentTagId, which makes loadToolbarsData add the tag spinner and
     * inflatePhone use the tag title.
     */
    public static NotesFragment newTagNotesModeInstance(String tagTitle) {
        NotesFragment fragment = new NotesFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARGUMENT_MODE, NotesView.MODE.TAG_NOTES.name());
        bundle.putString(ARGUMENT_TAG_TITLE, tagTitle);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Used when a note must open beside its folder list, for example from onNoteParentChanged and
     * from panel-2 preview opening. The manual flag forces the preview open, and the favorites
     * flag keeps the current tab.
     */
    public static NotesFragment newFolderNotesWithPreviewModeInstance(String folderGlobalID, String noteGlobalID, boolean isNeedToShowFavoritesTab) {
        NotesFragment fragment = new NotesFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARGUMENT_MODE, NotesView.MODE.FOLDER_NOTES_PREVIEW.name());
        bundle.putString(ARGUMENT_FOLDER_ID, folderGlobalID);
        bundle.putString(ARGUMENT_NOTE_ID, noteGlobalID);
        bundle.putBoolean(ARGUMENT_MANUAL_OPEN_NOTE_IN_PREVIEW, true);
        bundle.putBoolean(ARGUMENT_FAVORITE_MODE, isNeedToShowFavoritesTab);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Tag counterpart of the folder preview factory. After the first load with a selection,
     * onNotesLoaded switches the mode from TAG_NOTES_PREVIEW to TAG_NOTES.
     */
    public static NotesFragment newTagNotesWithPreviewModeInstance(String tagTitle, String noteGlobalId, boolean isNeedToShowFavoritesTab) {
        NotesFragment fragment = new NotesFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARGUMENT_MODE, NotesView.MODE.TAG_NOTES_PREVIEW.name());
        bundle.putString(ARGUMENT_TAG_TITLE, tagTitle);
        bundle.putString(ARGUMENT_NOTE_ID, noteGlobalId);
        bundle.putBoolean(ARGUMENT_MANUAL_OPEN_NOTE_IN_PREVIEW, true);
        bundle.putBoolean(ARGUMENT_FAVORITE_MODE, isNeedToShowFavoritesTab);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Posts the selection event, stores the folder, then rebuilds the adapter and layout manager
     * so the current view mode applies. The folder is set before loadList so getCurrentFolderId
     * already returns it. An id the dao lacks leaves the old folder in place.
     */
    @Override
    public void loadFolderNotes(String folderGlobalId) {
        Bus.post(SelectionChangedEvent.getFolderEvent(folderGlobalId));
        setCurrentFolderId(folderGlobalId);
        adapter = getListAdapter();
        recyclerView.setLayoutManager(getLayoutManager());
        recyclerView.setAdapter(adapter);
        getPresenter().loadList();
    }

    /**
     * Same sequence for tags. null is stored as is and stands for the all-notes choice of the tag
     * spinner.
     */
    @Override
    public void loadTagNotes(String tagTitle) {
        Bus.post(SelectionChangedEvent.getTagEvent(tagTitle));

        setCurrentTagId(tagTitle);
        adapter = getListAdapter();
        recyclerView.setLayoutManager(getLayoutManager());
        recyclerView.setAdapter(adapter);
        getPresenter().loadList();
    }

    /**
     * getExtrasFromIntent returns false only when the mode ends up null, and then back is pressed.
     * With no arguments the default ALL_NOTES mode keeps it true. A standalone folder whose id did
     * not validate finishes the activity.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!getExtrasFromIntent()) {
            getActivity().onBackPressed();
            return;
        }
        if (isFolderToShowRemoved()) {
            getActivity().finish();
            return;
        }

        // The label must be read before the tag spinner listener runs. The adapter is created here
        // because configRecyclerView in initUI attaches it.
        ALL_NOTES = getString(R.string.text_all_notes);
        adapter = getListAdapter();
    }

    /**
     * setCurrentFolderId keeps null for an id missing from the dao, so a deleted folder shows up
     * here as a null id in standalone folder mode.
     */
    private boolean isFolderToShowRemoved() {
        return getCurrentMode().equals(NotesView.MODE.STANDALONE_FOLDER_NOTES) && currentFolderId == null;
    }

    private boolean isManualOpenNoteInPreview() {
        return isManualOpenNoteInPreview;
    }

    final void setManualOpenNoteInPreview(boolean isManualOpenNoteInPreview) {
        this.isManualOpenNoteInPreview = isManualOpenNoteInPreview;
    }

    @Override
    public boolean isNeedFullScreenMode() {
        return getCurrentNoteId() == null;
    }

    @Override
    public NotesPresenter createPresenter() {
        return new NotesPresenterImpl();
    }

    /**
     * Order matters: the workspace switch comes first, then the note, folder and tag ids, then the
     * mode. A missing mode key defaults to ALL_NOTES. Example: newFavoritesNotesModeInstance with
     * the favorites bar disabled yields TAB_MODE.ALL_NOTES because both conditions must hold.
     */
    private boolean getExtrasFromIntent() {
        if (getArguments() != null) {
            String workspaceToChangeId = getArguments().getString(WORK_SPACE_TO_CHANGE, null);
            if (workspaceToChangeId != null) {
                WorkSpaceManager.changeWorkSpace(false, workspaceToChangeId);
            }

            setCurrentNoteId(getArguments().getString(ARGUMENT_NOTE_ID));
            setCurrentFolderId(getArguments().getString(ARGUMENT_FOLDER_ID));
            setCurrentTagId(getArguments().getString(ARGUMENT_TAG_TITLE));
            setCurrentMode(NotesView.MODE.valueOf(getArguments().getString(ARGUMENT_MODE, NotesView.MODE.ALL_NOTES.name())));
            setManualOpenNoteInPreview(getArguments().getBoolean(ARGUMENT_MANUAL_OPEN_NOTE_IN_PREVIEW, false));
            currentTabMode = isNeedToShowNotesFavoritesBar() && getArguments().getBoolean(ARGUMENT_FAVORITE_MODE, false) ? NotesView.TAB_MODE.FAVORITES : NotesView.TAB_MODE.ALL_NOTES;
        }
        return getCurrentMode() != null;
    }

    @Override
    public NotesView.MODE getCurrentMode() {
        return currentMode;
    }

    /**
     * Restores ALL_NOTES lazily if the field was ever set to null, so callers never see null.
     */
    @Override
    public NotesView.TAB_MODE getCurrentTabMode() {
        if (currentTabMode == null) currentTabMode = NotesView.TAB_MODE.ALL_NOTES;
        return currentTabMode;
    }

    private void setCurrentMode(NotesView.MODE currentMode) {
        this.currentMode = currentMode;
    }

    @Override
    public int getLayoutRes() {
        return com.bvblogic.nimbusnote.R.layout.v4_fragment_notes_list;
    }

    /**
     * Each view is looked up before any config step because those steps read the fields.
     * swipeRefreshLayout must exist before configRecyclerView changes its margins.
     */
    @Override
    public void initUI(View view) {
        bgEmptyHolderView = view.findViewById(com.bvblogic.nimbusnote.R.id.bgEmptyHolderView);
        emptyHolderView = view.findViewById(com.bvblogic.nimbusnote.R.id.emptyHolderView);
        emptyFavoriteHolderView = view.findViewById(com.bvblogic.nimbusnote.R.id.emptyFavoriteHolderView);
        ibScrollToTop = view.findViewById(com.bvblogic.nimbusnote.R.id.ibScrollToTop);
        swipeRefreshLayout = view.findViewById(com.bvblogic.nimbusnote.R.id.swipeRefreshLayout);
        recyclerView = view.findViewById(com.bvblogic.nimbusnote.R.id.recyclerView);
        fabToolbar = view.findViewById(com.bvblogic.nimbusnote.R.id.fabToolbar);


        llTabLayoutContainer = view.findViewById(com.bvblogic.nimbusnote.R.id.llTabLayoutContainer);
        tabLayout = view.findViewById(com.bvblogic.nimbusnote.R.id.tablayout);
        rightDrawerLayout = view.findViewById(R.id.drawer_layout);


        // The tabs are set up before configFAB and the list, so currentTabMode is already in place
        // when the list's empty-state callback checks it.
        iniEmptyHolder();
        initTabLayout();
        configFAB(view);
        configRecyclerView(view);
        configSwipeLayoutForCreateNote();
        configSwipeRefreshLayout();
        initBtnToTop();

    }

    /**
     * Create choices go to the presenter, whose creation callbacks arrive as the onTemp...Created
     * methods. The static flag is cleared after use so later holders do not repeat the
     * after-workspace state.
     */
    private void iniEmptyHolder() {
        emptyHolderView.setAfterWorskpaceCreate(isAfterWorkSpaceAdd);
        emptyHolderView.setOnInviteClickListener(v -> OpenFragmentManager.openInvitationFragment(NotesFragment.this));
        emptyHolderView.configEmptyHolderListeners(
                new NotesEmptyViewHolderView.onChoiceListener() {
                    @Override
                    public void onChoiceCreateAudio() {
                        getPresenter().createAudioNote();
                    }

                    @Override
                    public void onChoiceCreateVideo() {
                        getPresenter().createVideoNote();
                    }

                    @Override
                    public void onChoiceCreateText() {
                        getPresenter().createTextNote();
                    }

                    @Override
                    public void onChoiceCreateTodo() {
                        getPresenter().createTodoNote();
                    }

                    @Override
                    public void onChoiceCreatePhoto() {
                        getPresenter().createPhotoNote();
                    }
                }
        );
        isAfterWorkSpaceAdd = false;
    }

    /**
     * Adds All at position 0 and Favorites at position 1, then selects the stored tab. The
     * listener is registered after that select, so the initial selection does not trigger a
     * reload.
     */
    private void initTabLayout() {
        if (tabLayout != null) {
            tabLayout.addTab(tabLayout.newTab().setText(R.string.all_notes_tab), 0);
            tabLayout.addTab(tabLayout.newTab().setText(R.string.favorites_tab), 1);
            int count = 0;
            if (getCurrentTabMode() == NotesView.TAB_MODE.FAVORITES) {
                count = 1;
            }
            TabLayout.Tab currentTabAt = tabLayout.getTabAt(count);
            if (currentTabAt != null) {
                currentTabAt.select();
            }
            // Position 1 maps to FAVORITES and anything else to ALL_NOTES. The flag is raised
            // before loadContentData so onNotesLoaded sees it. If the mode did not change, the
            // flag is dropped because no load follows.
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    tabSelectChanged = true;
                    NotesView.TAB_MODE mode = tab.getPosition() == 1 ? NotesView.TAB_MODE.FAVORITES : NotesView.TAB_MODE.ALL_NOTES;
                    if (!getCurrentTabMode().equals(mode)) {
                        currentTabMode = mode;
                        loadContentData();
                    } else {
                        tabSelectChanged = false;
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });

            // Only shows the container. Hiding it again when the setting is off is done by
            // checkIfFavoritesTabsStateChanged.
            if (llTabLayoutContainer != null && isNeedToShowNotesFavoritesBar()) {
                llTabLayoutContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    private boolean isNeedToShowNotesFavoritesBar() {
        return AppConf.get().isNeedToShowNotesFavoritesBar();
    }

    /**
     * The right drawer serves only as a swipe gesture. Opening it closes it at once and asks the
     * presenter to create a text note, and the transparent scrim avoids a shaded flash. The lock
     * mode is applied first from the edit rights.
     */
    private void configSwipeLayoutForCreateNote() {
        updateSwipeLayoutForCreateNote();
        if (rightDrawerLayout != null) {
            rightDrawerLayout.setScrimColor(getResources().getColor(R.color.transparent));
            rightDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {

                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    if (rightDrawerLayout != null) {
                        rightDrawerLayout.closeDrawer(Gravity.END);
                    }
                    getPresenter().createTextNoteBySwipe();
                }

                @Override
                public void onDrawerClosed(View drawerView) {

                }

                @Override
                public void onDrawerStateChanged(int newState) {

                }
            });
        }
    }

    /**
     * Locked closed when the presenter reports no edit rights, so the swipe cannot create a note.
     * It is re-run after workspace changes.
     */
    private void updateSwipeLayoutForCreateNote() {
        if (rightDrawerLayout != null) {
            rightDrawerLayout.setDrawerLockMode(getPresenter().canEdit() ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    /**
     * Sets up navigation and menu clicks per panel mode. Except on a phone, it also marks the
     * current view mode and sort. Except on horizontal panel 2 and phone, it adds a tag spinner
     * when a tag is set, else a folder spinner, and asks for the list that arrives in
     * onToolbarFoldersLoaded or onToolbarTagsLoaded.
     */
    @Override
    public void loadToolbarsData() {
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

            // Any other panel mode is handled like portrait tablet panel 1.
            default:
                initTabletPortraitPanel1();
                break;
        }
        if (getPanelMode() != RxPanelHelper.MODE.STANDALONE) {
            selectCurrentNotesViewModeInToolbar();
            selectCurrentNotesSortInToolbar();
        }

        // Uses the same condition as isNeedToLoadToolbarList, so the spinner and the presenter's
        // toolbar list load go together.
        if (getPanelMode() != RxPanelHelper.MODE.HORIZONTAL_TABLET_PANEL_2 &&
                getPanelMode() != RxPanelHelper.MODE.STANDALONE) {
            if (getCurrentTagId() != null)
                addTagsListToolbarSpinner();
            else
                addFoldersListToolbarSpinner();
            getPresenter().loadToolbarList();
        }
    }

    @Override
    public void loadContentData() {
        getPresenter().loadList();
    }

    /**
     * On phones the toolbar shadow is hidden while the favorites bar is shown and visible
     * otherwise. Any other panel mode falls back to the phone layout.
     */
    @Override
    public void inflateToolbar() {
        if (!isTablet() && getContext() != null && (getContext() instanceof ToolbarShadowInteraction)) {
            ((ToolbarShadowInteraction) getContext()).getToolbarShadow().setVisibility(isNeedToShowNotesFavoritesBar() ? View.GONE : View.VISIBLE);
        }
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

    /**
     * A chosen entry equal to the all-notes label clears the tag and sets ALL_NOTES mode.
     * Otherwise it sets that tag and TAG_NOTES. Example: picking "All notes" gives tag null, mode
     * ALL_NOTES, then loadTagNotes(null). The adapter is attached after the listener.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @SuppressLint("LongLogTag")
    void addTagsListToolbarSpinner() {
        Spinner2 spinner = getToolbarSpinner();
        ToolbarTagNotesListAdapter tagsAdapter = new ToolbarTagNotesListAdapter(getCurrentTagId(),
                getPanelMode() != RxPanelHelper.MODE.PORTRAIT_TABLET_PANEL_2);
        spinner.setOnItemSelectedSpinner2Listener((parent, view, position, id) -> {
            boolean isAllNotes = ALL_NOTES.equals(tagsAdapter.getItem(position));
            setCurrentTagId(isAllNotes ? null : tagsAdapter.getItem(position));
            setCurrentMode(isAllNotes ? NotesView.MODE.ALL_NOTES : NotesView.MODE.TAG_NOTES);
            // The header and spinner position are refreshed 10 ms later through the handler, after
            // the current selection callback returns. loadTagNotes runs right away.
            HandlerUtils.postDelayed(() -> {
                String selectedItem = getCurrentTagId();
                tagsAdapter.setCurrentTagAsHeader(selectedItem);
                spinner.setSelection(false, tagsAdapter.getItemPosition(getCurrentTagId()));
            }, 10);

            loadTagNotes(getCurrentTagId());
        });
        spinner.setAdapter(tagsAdapter, false);
    }

    /**
     * The all-notes entry is recognized by the literal globalId "ALL_NOTES", not by its label.
     * Unlike the tag spinner, this listener leaves currentMode as it is.
     */
    @SuppressLint("LongLogTag")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    void addFoldersListToolbarSpinner() {
        Spinner2 spinner = getToolbarSpinner();
        ToolbarFolderNotesListAdapter foldersAdapter = new ToolbarFolderNotesListAdapter(getContext(), getCurrentFolderId(),
                getPanelMode() != RxPanelHelper.MODE.PORTRAIT_TABLET_PANEL_2);
        spinner.setOnItemSelectedSpinner2Listener((parent, view, position, id) -> {
            String folderID = foldersAdapter.getItem(position).globalId;
            boolean isAllNotes = "ALL_NOTES".equals(folderID);
            setCurrentFolderId(isAllNotes ? null : foldersAdapter.getItem(position).globalId);

            HandlerUtils.postDelayed(() -> {
                String selectedItem = getCurrentFolderId();
                foldersAdapter.setCurrentFolderAsHeader(selectedItem);
                spinner.setSelection(false, foldersAdapter.getItemPosition(getCurrentFolderId()));
            }, 10);

            loadFolderNotes(getCurrentFolderId());
        });
        spinner.setAdapter(foldersAdapter, false);
    }

    /**
     * Reuses the spinner already in toolbar1. If none is there, it clears toolbar1 and inserts a
     * freshly inflated spinner at content width and full height. The dropdown is then shifted up
     * 56 dp and sized 200 dp on smart screens or 320 dp elsewhere. It returns null only if the
     * inflated layout lacks the spinner id.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private Spinner2 getToolbarSpinner() {
        Toolbar tool = toolbar1.getToolbar();
        Spinner2 spinner = tool.findViewById(com.bvblogic.nimbusnote.R.id.toolbar_spinner);
        if (spinner == null) {

            View v = LayoutInflater.from(tool.getContext()).inflate(com.bvblogic.nimbusnote.R.layout.toolbar_spinner, tool, false);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);

            toolbar1.removeAllViews();
            toolbar1.addView(layoutParams, v);

            spinner = tool.findViewById(com.bvblogic.nimbusnote.R.id.toolbar_spinner);
        }
        if (spinner != null) {
            spinner.setDropDownVerticalOffset(-DeviceUtils.getRealPixelsFromDp(56));
            spinner.setDropDownWidth(DeviceUtils.getRealPixelsFromDp(DeviceUtils.isSmartScreen(getContext()) ? 200 : 320));
        }
        return spinner;
    }

    /**
     * Acts only when the spinner already has an adapter, set by addFoldersListToolbarSpinner. If
     * the current folder is in trash, it moves to the first folder, so get(0) needs at least one
     * entry. It then refreshes the items and reselects the current folder.
     */
    @Override
    public void onToolbarFoldersLoaded(List<FolderToolbarObj> folders) {
        Logger.d("onToolbarFoldersLoaded", "loadToolbarList folders.size::" + folders.size());
        // This local adapter is the spinner's adapter and shadows the notes list field.
        SpinnerAdapter adapter = getToolbarSpinner().getAdapter();
        if (adapter != null) {
            if (getPresenter().checkIfCurrentFolderInTrash()) {
                setCurrentFolderId(folders.get(0).globalId);
                loadFolderNotes(getCurrentFolderId());
            }
            if (adapter instanceof ToolbarFolderNotesListAdapter) {
                ((ToolbarFolderNotesListAdapter) adapter).setCurrentFolderAsHeader(getCurrentFolderId());
                ((ToolbarFolderNotesListAdapter) adapter).setItems(getCurrentFolderId(), folders);
                Spinner2 spinner = this.getToolbarSpinner();
                if (spinner != null) {
                    spinner.setSelection(false, ((ToolbarFolderNotesListAdapter) adapter).getItemPosition(getCurrentFolderId()));
                }
            }
        }
    }

    /**
     * If the current tag is in trash, it falls back to the first tag. An empty list gives null,
     * which loadTagNotes treats as all notes. The spinner items and selection are then refreshed.
     */
    @Override
    public void onToolbarTagsLoaded(List<String> tags) {
        SpinnerAdapter adapter = getToolbarSpinner().getAdapter();
        if (adapter != null) {
            if (getPresenter().checkIfCurrentTagInTrash()) {
                String tag = null;
                if (tags.size() > 0) {
                    tag = tags.get(0);
                }
                setCurrentTagId(tag);
                loadTagNotes(tag);
            }
            if (adapter instanceof ToolbarTagNotesListAdapter) {
                ((ToolbarTagNotesListAdapter) adapter).setCurrentTagAsHeader(getCurrentTagId());
                ((ToolbarTagNotesListAdapter) adapter).setItems(getCurrentTagId(), tags);
                Spinner2 spinner = this.getToolbarSpinner();
                if (spinner != null) {
                    spinner.setSelection(false, ((ToolbarTagNotesListAdapter) adapter).getItemPosition(getCurrentTagId()));
                }
            }
        }
    }

    /**
     * Both branches show the toolbar and hide scroll-to-top. On open it also shows the tabs and
     * hides the create button and its floating toolbar; on close it shows the button again. When
     * no scroll is in progress, the listener is told the controls are visible so its state matches
     * the screen.
     */
    @Override
    public void onDrawerStateChanged(boolean opened) {
        if (opened) {
            onShowTabs();
            onShowToolbar();
            onHideScrollToTop();
            onFABHide();
            onFloatingToolbarHide();
            if (!scrollingListener.isScrolling) scrollingListener.setControlsVisible(true);
        } else {
            onShowToolbar();
            onHideScrollToTop();
            onFABShow();
            if (!scrollingListener.isScrolling) scrollingListener.setControlsVisible(true);
        }
    }

    /**
     * Clears the checkmark from the list and plates items and puts it on the current mode. The
     * custom layout item is shown only outside plates. If any of the three items is missing,
     * nothing changes.
     */
    private void selectCurrentNotesViewModeInToolbar() {
        int doneIc = ThemeUtils.isDarkTheme() ? R.drawable.ic_actionbar_donewhite : R.drawable.ic_actionbar_done;
        Menu menu = toolbar2.getMenu();
        MenuItem list = menu.findItem(com.bvblogic.nimbusnote.R.id.menu_change_view_mode_list);
        MenuItem plates = menu.findItem(com.bvblogic.nimbusnote.R.id.menu_change_view_mode_cards);
        MenuItem custom = menu.findItem(com.bvblogic.nimbusnote.R.id.menu_change_view_mode_custom);
        if (list != null && plates != null && custom != null) {
            int curMode = NotesListViewMode.getNotesListMode();
            list.setIcon(null);
            plates.setIcon(null);
            switch (curMode) {
                case NotesListViewMode.PLATES:
                    plates.setIcon(doneIc);
                    custom.setVisible(false);
                    break;

                default:
                    list.setIcon(doneIc);
                    custom.setVisible(true);
                    break;
            }
        }
    }

    /**
     * Every sort item is looked up and cleared, so the menu must contain all nine ids or the
     * setIcon calls throw. Then only the stored sort gets the checkmark, and an unlisted sort
     * value leaves none checked.
     */
    void selectCurrentNotesSortInToolbar() {
        int doneIc = ThemeUtils.isDarkTheme() ? R.drawable.ic_actionbar_donewhite : R.drawable.ic_actionbar_done;
        Menu menu = toolbar2.getMenu();
        MenuItem sort91_AZ = menu.findItem(com.bvblogic.nimbusnote.R.id.menu_sort_91_AZ);
        MenuItem sort91_ZA = menu.findItem(com.bvblogic.nimbusnote.R.id.menu_sort_91_ZA);
        MenuItem sort19_AZ = menu.findItem(com.bvblogic.nimbusnote.R.id.menu_sort_19_AZ);
        MenuItem sort19_ZA = menu.findItem(com.bvblogic.nimbusnote.R.id.menu_sort_19_ZA);
        MenuItem sort_AZ = menu.findItem(com.bvblogic.nimbusnote.R.id.menu_sort_name_AZ);
        MenuItem sort_ZA = menu.findItem(com.bvblogic.nimbusnote.R.id.menu_sort_name_ZA);
        MenuItem sort_Todo = menu.findItem(com.bvblogic.nimbusnote.R.id.menu_sort_todo_list);
        MenuItem sort_Reminders = menu.findItem(com.bvblogic.nimbusnote.R.id.menu_sort_reminders);
        MenuItem sort_Colors = menu.findItem(com.bvblogic.nimbusnote.R.id.menu_sort_color);

        sort91_AZ.setIcon(null);
        sort91_ZA.setIcon(null);
        sort19_AZ.setIcon(null);
        sort19_ZA.setIcon(null);
        sort_AZ.setIcon(null);
        sort_ZA.setIcon(null);
        sort_Todo.setIcon(null);
        sort_Reminders.setIcon(null);
        sort_Colors.setIcon(null);
        switch (SortTypeUtil.getNoteSort()) {
            case SortTypeUtil.SORT_AZ:
                sort_AZ.setIcon(doneIc);
                break;
            case SortTypeUtil.SORT_ZA:
                sort_ZA.setIcon(doneIc);
                break;
            case SortTypeUtil.SORT_19_AZ:
                sort19_AZ.setIcon(doneIc);
                break;
            case SortTypeUtil.SORT_91_ZA:
                sort91_ZA.setIcon(doneIc);
                break;

            case SortTypeUtil.SORT_REMINDERS:
                sort_Reminders.setIcon(doneIc);
                break;

            case SortTypeUtil.SORT_TODO_LISTS:
                sort_Todo.setIcon(doneIc);
                break;

            case SortTypeUtil.SORT_91_AZ:
                sort91_AZ.setIcon(doneIc);
                break;
            case SortTypeUtil.SORT_19_ZA:
                sort19_ZA.setIcon(doneIc);
                break;
            case SortTypeUtil.SORT_BY_COLOR:
                sort_Colors.setIcon(doneIc);
                break;
        }
    }


    /**
     * Clearing toolbar1 removes any spinner added earlier. The title comes from the tag when one
     * is set, else from the folder; a missing tag or folder leaves no title. The list menu and a
     * back arrow are reset on toolbar2.
     */
    void inflatePhone() {
        toolbar1.removeAllViews();
        if (getCurrentTagId() != null) {
            TagObj tagObj = getPresenter().getTag(getCurrentTagId());
            if (tagObj != null)
                toolbar1.setTitle(tagObj.getTitle());
        } else if (getCurrentFolderId() != null) {
            FolderObj folderObj = getPresenter().getFolder(getCurrentFolderId());
            if (folderObj != null)
                toolbar1.setTitle(folderObj.getTitle());
        }
        toolbar2.clearMenu();
        toolbar2.setMenu(com.bvblogic.nimbusnote.R.menu.notes_list);
        toolbar2.setNavigation(co.lorretia.core.R.drawable.ic_arrow_back_light_24px);
    }

    /**
     * A back arrow appears only on smart screens outside ALL_NOTES when a folder or tag is set,
     * else the menu icon. initTabletPortraitPanel1 uses the same condition to pick the click
     * action, so the two conditions must stay identical.
     */
    void inflateTabletPortraitPanel1() {
        if (DeviceUtils.isSmartScreen(getContext()) && getCurrentMode() != NotesView.MODE.ALL_NOTES && (StringUtils.isNotEmpty(getCurrentFolderId()) || StringUtils.isNotEmpty(getCurrentTagId()))) {
            toolbar1.setNavigation(co.lorretia.core.R.drawable.ic_arrow_back_light_24px);
        } else {
            toolbar1.setNavigation(R.drawable.ic_menu_light_24px);
        }
        toolbar2.clearMenu();
        toolbar2.setMenu(com.bvblogic.nimbusnote.R.menu.notes_list);
    }

    /**
     * Portrait panel 2 uses the phone toolbar: cleared toolbar1, a title and a back arrow.
     */
    void inflateTabletPortraitPanel2() {
        inflatePhone();
    }

    void inflateTabletHorizontalPanel1() {
        toolbar1.setNavigation(R.drawable.ic_menu_light_24px);
        toolbar2.clearMenu();
        toolbar2.setMenu(com.bvblogic.nimbusnote.R.menu.notes_list);
    }

    /**
     * Horizontal panel 2 gets no title, spinner or navigation icon, only the list menu.
     */
    void inflateTabletHorizontalPanel2() {
        toolbar1.removeAllViews();
        toolbar2.setNavigation(null, null);
        toolbar2.clearMenu();
        toolbar2.setMenu(com.bvblogic.nimbusnote.R.menu.notes_list);
    }

    /**
     * Back navigation and menu clicks are wired, and search is hidden on phones.
     */
    void initPhone() {
        toolbar1.setNavigationOnIcoClickListener(() -> getActivity().onBackPressed());
        MenuItem menuSearch = toolbar2.getMenu().findItem(com.bvblogic.nimbusnote.R.id.menu_search);
        if (menuSearch != null) menuSearch.setVisible(false);
        toolbar2.setOnMenuItemClick(getMenuClickListener());
    }

    /**
     * Mirrors the icon chosen in inflateTabletPortraitPanel1: back when the arrow is shown, else a
     * drawer toggle on a host that must implement IDrawerStateChange.
     */
    void initTabletPortraitPanel1() {

        if (DeviceUtils.isSmartScreen(getContext()) && getCurrentMode() != NotesView.MODE.ALL_NOTES && (StringUtils.isNotEmpty(getCurrentFolderId()) || StringUtils.isNotEmpty(getCurrentTagId()))) {
            toolbar1.setNavigationOnIcoClickListener(() -> {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            });
        } else {
            toolbar1.setNavigationOnIcoClickListener(() -> {
                if (getContext() != null) {
                    ((IDrawerStateChange) getContext()).changeDrawerLayoutState();
                }
            });
        }
        toolbar2.setOnMenuItemClick(getMenuClickListener());
    }

    void initTabletPortraitPanel2() {
        toolbar1.setNavigationOnIcoClickListener(() -> getActivity().onBackPressed());
        toolbar2.setOnMenuItemClick(getMenuClickListener());
    }

    void initTabletHorizontalPanel1() {
        // The host context is cast without a check, so it must implement IDrawerStateChange.
        toolbar1.setNavigationOnIcoClickListener(() -> ((IDrawerStateChange) getContext()).changeDrawerLayoutState());
        toolbar2.setOnMenuItemClick(getMenuClickListener());
    }

    void initTabletHorizontalPanel2() {
        toolbar2.setOnMenuItemClick(getMenuClickListener());
    }

    /**
     * Sort items pass a SortTypeUtil constant to the presenter, which answers through
     * onNotesSortChanged. The two layout items pass a NotesListViewMode value. Color sort and
     * custom layout go through a dialog and a bottom sheet; the sheet's result returns through
     * onActivityResult.
     */
    ToolbarLayoutView.OnMenuItemClick getMenuClickListener() {
        return item -> {
            switch (item.getItemId()) {
                case com.bvblogic.nimbusnote.R.id.menu_search:
                    openSearch();
                    break;
                case com.bvblogic.nimbusnote.R.id.menu_sort_name_AZ:
                    getPresenter().changeNotesSort(SortTypeUtil.SORT_AZ);
                    break;
                case com.bvblogic.nimbusnote.R.id.menu_sort_name_ZA:
                    getPresenter().changeNotesSort(SortTypeUtil.SORT_ZA);
                    break;
                case com.bvblogic.nimbusnote.R.id.menu_sort_91_AZ:
                    getPresenter().changeNotesSort(SortTypeUtil.SORT_91_AZ);
                    break;
                case com.bvblogic.nimbusnote.R.id.menu_sort_91_ZA:
                    getPresenter().changeNotesSort(SortTypeUtil.SORT_91_ZA);
                    break;
                case com.bvblogic.nimbusnote.R.id.menu_sort_19_AZ:
                    getPresenter().changeNotesSort(SortTypeUtil.SORT_19_AZ);
                    break;
                case com.bvblogic.nimbusnote.R.id.menu_sort_19_ZA:
                    getPresenter().changeNotesSort(SortTypeUtil.SORT_19_ZA);
                    break;
                case com.bvblogic.nimbusnote.R.id.menu_sort_todo_list:
                    getPresenter().changeNotesSort(SortTypeUtil.SORT_TODO_LISTS);
                    break;
                case com.bvblogic.nimbusnote.R.id.menu_sort_reminders:
                    getPresenter().changeNotesSort(SortTypeUtil.SORT_REMINDERS);
                    break;
                case com.bvblogic.nimbusnote.R.id.menu_sort_color:
                    openColorSelectorSortDialog();
                    break;
                case com.bvblogic.nimbusnote.R.id.menu_change_view_mode_cards:
                    getPresenter().changeNotesViewMode(NotesListViewMode.PLATES);
                    break;
                case com.bvblogic.nimbusnote.R.id.menu_change_view_mode_list:
                    getPresenter().changeNotesViewMode(NotesListViewMode.TITLE_PREVIEW);
                    break;
                case com.bvblogic.nimbusnote.R.id.menu_change_view_mode_custom:
                    openCustomChangeViewModeFragment();
                    break;
            }
        };
    }

    /**
     * The chosen color goes to the presenter. The lambda returns null because the callback type
     * needs a return value.
     */
    private void openColorSelectorSortDialog() {
        ColorSelectorDialog.Companion.getForSortInstance(getContext(), color -> {
            getPresenter().changeNotesSortByColor(color);
            return null;
        }).show();
    }

    private void openSearch() {
        OpenFragmentManager.openSearch(NotesFragment.this);
    }

    private void openCustomChangeViewModeFragment() {
        OpenFragmentManager.openChangeNotesListViewBottomSheet(NotesFragment.this);
    }

    /**
     * Refreshes the create button and empty holder from the edit rights. An empty result drops the
     * selection and the manual-preview flag. Otherwise the stored note is looked up to decide
     * whether the selection must move to the first listed note.
     */
    @Override
    public void onNotesLoaded(OrderedCollection<NoteObj> notes) {
        configFabVisibility();
        configEmptyContainerVisibility();
        Logger.d("onNotesLoaded", "notes.size::" + notes.size());
        if (notes.size() == 0) {
            setManualOpenNoteInPreview(false);
            isRestored = true;
            setCurrentNoteId(null);
        } else {
            NoteObj note = getPresenter().getNote(getCurrentNoteId());
            // Right after a switch to favorites, a selected note that is missing or not a favorite
            // is replaced by the first favorite.
            if (tabSelectChanged) {
                if (getCurrentTabMode() == NotesView.TAB_MODE.FAVORITES &&
                        (note == null || note.realmGet$favorite() == 0)) {
                    setCurrentNoteId(notes.get(0).realmGet$globalId());
                }
            }

            // ALL_NOTES replaces a missing or possibly-trashed note. Folder modes also replace a
            // note whose parent differs from a non-empty current folder. Example: a note from
            // folder B while folder A is shown becomes notes.get(0). Tag modes replace only an
            // existing note lacking the tag.
            switch (getCurrentMode()) {
                case ALL_NOTES:
                    if (note == null || note.realmGet$isMaybeInTrash())
                        setCurrentNoteId(notes.get(0).realmGet$globalId());
                    break;
                case FOLDER_NOTES:
                case FOLDER_NOTES_PREVIEW:
                    if (note == null || note.realmGet$isMaybeInTrash() || (StringUtils.isNotEmpty(getCurrentFolderId()) && !note.realmGet$parentId().equals(getCurrentFolderId())))
                        setCurrentNoteId(notes.get(0).realmGet$globalId());
                    break;
                case TAG_NOTES:
                case TAG_NOTES_PREVIEW:
                    note = getPresenter().getNote(getCurrentNoteId());
                    if (note != null && StringUtils.isNotEmpty(getCurrentTagId()) && !note.getTagsList().contains(getCurrentTagId())) {
                        setCurrentNoteId(notes.get(0).realmGet$globalId());
                    }
                    break;
            }
        }

        // The selection is set before the items, and the item update gets the currently visible
        // range.
        adapter.setSelection(getContext(), recyclerView, getCurrentNoteId(), false);

        int firstIndex = recyclerViewPositionHelper.findFirstVisibleItemPosition();
        int lastIndex = recyclerViewPositionHelper.findLastVisibleItemPosition();
        adapter.setNotes(recyclerView, firstIndex, lastIndex, notes);

        // A preview mode is consumed by the first load that has a selection, then turned into the
        // plain mode. The list scrolls to the selected row. The staggered cast throws in list
        // mode, and the catch then scrolls with the linear manager.
        if (getCurrentNoteId() != null && (getCurrentMode() == NotesView.MODE.FOLDER_NOTES_PREVIEW || getCurrentMode() == NotesView.MODE.TAG_NOTES_PREVIEW)) {
            setCurrentMode(getCurrentMode() == NotesView.MODE.FOLDER_NOTES_PREVIEW ? NotesView.MODE.FOLDER_NOTES : NotesView.MODE.TAG_NOTES);
            if (DeviceUtils.isSmartScreen(getContext())) {
                ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(adapter.getSelectedItemPosition(), 0);
            } else {
                try {
                    ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(adapter.getSelectedItemPosition(), 0);
                } catch (Exception e) {
                    ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(adapter.getSelectedItemPosition(), 0);
                }
            }
        }

        // On horizontal panel 1, a manually opened, existing note outside trash is previewed
        // unless panel 2 already shows it. In every other case panel 2 is hidden.
        if (getPanelMode() == RxPanelHelper.MODE.HORIZONTAL_TABLET_PANEL_1) {
            NoteObj n = getPresenter().getNote(getCurrentNoteId());
            if (isManualOpenNoteInPreview() && getCurrentNoteId() != null && n != null && !n.realmGet$isMaybeInTrash()) {
                Fragment fragment = ((MultiPanelInteraction) getContext()).getPanel2();
                if (fragment != null && fragment.isAdded() && fragment instanceof PreviewNoteFragment) {
                    if (!((PreviewNoteFragment) fragment).getCurrentNoteId().equals(getCurrentNoteId())) {
                        Logger.d("onNotesLoaded", "onNotesLoaded 1");
                        openNoteInPreview(getCurrentNoteId());
                    }
                } else {
                    openNoteInPreview(getCurrentNoteId());
                }
            } else {
                MultiPanelInteraction panelInteraction = getPanelInteraction();
                if (panelInteraction != null) {
                    panelInteraction.hidePanel2();
                }
            }
        }
        // Clears the preload and tab-change flags after each load and lets the scroll listener
        // recompute which controls should show.
        setPreloadContent(false);
        tabSelectChanged = false;
        if (scrollingListener != null) scrollingListener.invalidateVisible(recyclerView);
    }

    @Override
    public String getCurrentNoteId() {
        return currentNoteId;
    }

    @Override
    public String getCurrentFolderId() {
        return currentFolderId;
    }

    @Override
    public String getCurrentTagId() {
        return currentTagId;
    }

    final void setCurrentNoteId(String currentNoteId) {
        this.currentNoteId = currentNoteId;
    }

    /**
     * null is always accepted. A non-null id is stored only when the folder dao contains it,
     * otherwise the previous value stays. Example: a deleted folder id on a fresh fragment leaves
     * null, which makes a standalone folder screen finish in onCreate.
     */
    private void setCurrentFolderId(String currentFolderId) {
        if (DaoProvider.getFolderObjDao().isContain(currentFolderId) || currentFolderId == null) {
            this.currentFolderId = currentFolderId;
        }
    }

    /**
     * Stores any title, including null, without validation.
     */
    private void setCurrentTagId(String currentTagId) {
        Logger.d("loadlist", "setCurrentTagId" + currentTagId);
        this.currentTagId = currentTagId;
    }


    /**
     * Text, photo, audio and video notes go through openNoteInEditor, which rechecks edit rights
     * and encryption.
     */
    @Override
    public void onTempTextNoteCreated(String globalId) {
        openNoteInEditor(globalId);
    }

    /**
     * The swipe path opens the editor directly, without the edit or encryption check, and uses a
     * slide-in-from-right transition.
     */
    @Override
    public void onTempTextNoteCreatedBySwipe(String globalId) {
        OpenFragmentManager.openEditor(NotesFragment.this, globalId);
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onTempPhotoNoteCreated(String globalId) {
        openNoteInEditor(globalId);
    }

    /**
     * To-do notes open in the to-do screen rather than the editor.
     */
    @Override
    public void onTempTodoNoteCreated(String globalId) {
        OpenFragmentManager.openTodos(NotesFragment.this, globalId, false);
    }

    @Override
    public void onTempAudioNoteCreated(String globalId) {
        openNoteInEditor(globalId);
    }

    @Override
    public void onTempVideoNoteCreated(String globalId) {
        openNoteInEditor(globalId);
    }

    /**
     * Runs only with a context. The presenter calls the callback when editing is allowed. Missing
     * notes and business cards are ignored. An encrypted note opens at once when
     * checkIfNeedPassRequest returns non-null; otherwise a password dialog runs.
     */
    private void openNoteInEditor(String globalID) {
        if (getContext() != null) {
            getPresenter().checkIfNoteCanEdit(globalID, () -> {
                NoteObj note = getPresenter().getNote(globalID);
                if (note == null || note.isBusinessCard()) {
                    return;
                }
                if (note.isInEncrypt()) {
                    if (NoteCryptManager.checkIfNeedPassRequest(note.realmGet$globalId()) == null) {
                        // Encrypted note without a known key: ask for the password first
                        DecryptNotePassCheckForOpenDialog.show(getContext(), globalID, keyUUID -> {
                            // A non-null key is stored for the note before the editor opens. A
                            // null key means the password failed and shows a toast.
                            if (keyUUID != null) {
                                NoteCryptManager.quickSet(globalID, keyUUID);
                                OpenFragmentManager.openEditor(NotesFragment.this, globalID);
                            } else
                                Toast.makeText(getContext(), R.string.dialog_pass_incorrect, Toast.LENGTH_LONG).show();
                            return true;
                        }, () -> {
                            return true;
                        }, null);
                    } else {
                        OpenFragmentManager.openEditor(NotesFragment.this, globalID);
                    }
                } else {
                    OpenFragmentManager.openEditor(NotesFragment.this, globalID);
                }
            });
        }
    }

    /**
     * Posted to the handler and guarded by both the button and its view being present.
     */
    @Override
    public void collapseFab() {
        if (fabButton != null && fabButton.getView() != null)
            HandlerUtils.post(() -> fabButton.collapse());
    }

    /**
     * The basis view is the overlay behind the expanded button: visible while expanded, and a tap
     * on it collapses the button. getView() must be non-null here.
     */
    @Override
    public void changeBasisVisibility(boolean isExpanded) {
        View basis = getView().findViewById(com.bvblogic.nimbusnote.R.id.fab_basis);
        if (basis != null) {
            basis.setOnClickListener(v -> collapseFab());
            basis.setVisibility(isExpanded ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Refreshes the sort checkmarks, then rebuilds the adapter and layout manager before reloading
     * so the new order starts from an empty list.
     */
    @Override
    public void onNotesSortChanged() {
        selectCurrentNotesSortInToolbar();
        adapter = getListAdapter();
        recyclerView.setLayoutManager(getLayoutManager());
        recyclerView.setAdapter(adapter);
        getPresenter().loadList();
    }

    /**
     * Plates get an 8-pixel side margin on the refresh layout; setMargins takes raw pixels, not
     * dp. The list layout gets none. configRecyclerView applies the same rule at setup.
     */
    @Override
    public void onNotesViewModeChanged() {
        selectCurrentNotesViewModeInToolbar();
        adapter = getListAdapter();
        recyclerView.setLayoutManager(getLayoutManager());
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) this.swipeRefreshLayout.getLayoutParams();
        if (adapter instanceof NotesPlatesAdapter) {
            marginLayoutParams.setMargins(8, 0, 8, 0);
        } else {
            marginLayoutParams.setMargins(0, 0, 0, 0);
        }
        this.swipeRefreshLayout.setLayoutParams(marginLayoutParams);
        recyclerView.setAdapter(adapter);
        getPresenter().loadList();
    }

    /**
     * Must match the spinner condition in loadToolbarsData, so a toolbar list is requested only
     * when a spinner exists.
     */
    @Override
    public boolean isNeedToLoadToolbarList() {
        return getPanelMode() != RxPanelHelper.MODE.HORIZONTAL_TABLET_PANEL_2 &&
                getPanelMode() != RxPanelHelper.MODE.STANDALONE;
    }

    /**
     * Sync callbacks only toggle the refresh indicator; a failed sync hides it just like a
     * finished one.
     */
    @Override
    public void onSyncStarted() {
        showSyncSwipeRefreshLayout();
    }

    @Override
    public void onSyncFinished() {
        hideSyncSwipeRefreshLayout();
    }

    @Override
    public void onSyncFailed() {
        hideSyncSwipeRefreshLayout();
    }

    @Override
    public void onGetSharedLink(String sharedLink) {
        SharedLinkDialog.show(getContext(), sharedLink);
    }

    @Override
    public void onRemoveSharedLink(String noteID) {
        SnackbarCompat.getInstance(getContext(), R.string.text_done).show();
    }

    /**
     * Unlike onNotesLoaded, this selection change is animated. On horizontal panel 1 it scrolls
     * only downward and only when flagged. Example: last visible row 7 and selected row 10 scroll
     * to 10; selected row 3 does not scroll.
     */
    @Override
    public void onCurrentNoteChanged(String newGlobalId) {
        isRestored = true;
        setCurrentNoteId(newGlobalId);
        adapter.setSelection(getContext(), recyclerView, getCurrentNoteId(), true);
        if (getPanelMode() == RxPanelHelper.MODE.HORIZONTAL_TABLET_PANEL_1) {
            int lastIndex = recyclerViewPositionHelper.findLastVisibleItemPosition();
            int currentIndex = adapter.getSelectedItemPosition();
            if (needScrollToCurrentNote && currentIndex > lastIndex) {
                recyclerView.smoothScrollToPosition(currentIndex);
            }
        }
    }

    /**
     * Replaces both panels with a folder-preview notes list for the note's new folder, keeping the
     * favorites tab, and passes null for panel 2.
     */
    @Override
    public void onNoteParentChanged(String noteGlobalId, String folderID) {
        BasePanelFragment panel1 = NotesFragment.newFolderNotesWithPreviewModeInstance(folderID, noteGlobalId, getCurrentTabMode() == NotesView.TAB_MODE.FAVORITES);
        getPanelInteraction().setTwoPanels(panel1, null);
    }

    /**
     * The returned note is always selected, but it opens in preview only on large screens or when
     * it is a business card.
     */
    @Override
    public void openNoteAfterComeFromEditor(String noteGlobalID) {
        setCurrentNoteId(noteGlobalID);
        if (DeviceUtils.isLargeScreen(getContext()) || getPresenter().isBusinessCard(noteGlobalID)) openNoteInPreview(noteGlobalID);
    }

    /**
     * Passes the shared after-workspace flag to the empty holder and clears it, like
     * iniEmptyHolder.
     */
    @Override
    public void onWorkSpaceAdded() {
        emptyHolderView.setAfterWorskpaceCreate(NotesFragment.isAfterWorkSpaceAdd);
        NotesFragment.isAfterWorkSpaceAdd = false;
    }

    /**
     * Phones only. It slides the tab container back to its resting place, posted so it runs after
     * current layout work.
     */
    final void onShowTabs() {
        if (!isTablet() && llTabLayoutContainer != null)
            HandlerUtils.post(() -> llTabLayoutContainer.animate()
                    .translationY(0)
                    .setInterpolator(new DecelerateInterpolator()));
    }

    /**
     * Slides the tabs up by their own height, which needs tabLayout to be measured, so the call is
     * posted.
     */
    final void onHideTabs() {
        if (!isTablet() && llTabLayoutContainer != null && tabLayout != null)
            HandlerUtils.post(() -> llTabLayoutContainer.animate()
                    .translationY(-tabLayout.getHeight())
                    .setInterpolator(new AccelerateInterpolator()));
    }

    /**
     * Releases the button's view bindings and drops the toolbar references after the view is
     * destroyed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (fabButton != null) fabButton.dettach();
        toolbar1 = null;
        toolbar2 = null;
    }

    /**
     * Reapplies list padding, collapses an open create button, shows tabs and reattaches the
     * scroll listener that onPanelPause removed. After 100 ms it triggers auto sync and matches
     * the refresh indicator to the presenter's sync state. The tab check runs last so it sees the
     * current selection.
     */
    @Override
    public void onPanelResume() {
        super.onPanelResume();
        configListPadding();
        Logger.d("BHPanel", "NotesFragment onPanelResume");
        if (fabButton != null && fabButton.isExpanded()) fabButton.collapse();

        onShowTabs();
        recyclerView.addOnScrollListener(scrollingListener);

        HandlerUtils.postDelayed(() -> {
            getPresenter().autoSync();
            if (getPresenter().isSyncRunning())
                showSyncSwipeRefreshLayout();
            else hideSyncSwipeRefreshLayout();
        }, 100);
        getPresenter().onPostResumeTrigger();

        // Reset the selected note when the second panel is not shown
        if (getPanelMode() == RxPanelHelper.MODE.PORTRAIT_TABLET_PANEL_1 && !getPanelInteraction().isPanel2Shown()) {
            setManualOpenNoteInPreview(false);
            setCurrentNoteId(null);
        }
        checkIfFavoritesTabsStateChanged();
    }

    /**
     * Empties the list and gives it a new layout manager while the new workspace loads, shows the
     * sync indicator, and re-applies the edit rights to the create button and the swipe drawer.
     */
    @Override
    public void onChangeWorkSpace() {
        adapter.clear();
        recyclerView.setLayoutManager(getLayoutManager());
        showSyncSwipeRefreshLayout();
        configFabVisibility();
        updateSwipeLayoutForCreateNote();
    }

    /**
     * Re-applies edit and invite rights to the create button, the empty holder and the swipe
     * drawer without touching the list.
     */
    @Override
    public void onRefreshWorkSpaces() {
        configFabVisibility();
        configEmptyContainerVisibility();
        updateSwipeLayoutForCreateNote();
    }

    /**
     * Compares the favorites-bar setting with the container's visibility. On a mismatch it toggles
     * the container, sets the phone toolbar shadow to the opposite state, and selects the All tab,
     * which reloads if Favorites was active.
     */
    private void checkIfFavoritesTabsStateChanged() {
        if (isFirstResume || isRestored()) {
            boolean isTabsVisibilityChanged = false;
            if (isNeedToShowNotesFavoritesBar()) {
                if (llTabLayoutContainer != null && llTabLayoutContainer.getVisibility() != View.VISIBLE) {
                    isTabsVisibilityChanged = true;
                    llTabLayoutContainer.setVisibility(View.VISIBLE);
                    if (!isTablet() && getContext() != null && (getContext() instanceof ToolbarShadowInteraction)) {
                        ((ToolbarShadowInteraction) getContext()).getToolbarShadow().setVisibility(View.GONE);
                    }
                    TabLayout.Tab defaultTab = tabLayout.getTabAt(0);
                    if (defaultTab != null) {
                        defaultTab.select();
                    }
                }
            } else {
                if (llTabLayoutContainer != null && llTabLayoutContainer.getVisibility() != View.GONE) {
                    llTabLayoutContainer.setVisibility(View.GONE);
                    isTabsVisibilityChanged = true;
                    if (!isTablet() && getContext() != null && (getContext() instanceof ToolbarShadowInteraction)) {
                        ((ToolbarShadowInteraction) getContext()).getToolbarShadow().setVisibility(View.VISIBLE);
                    }
                    TabLayout.Tab defaultTab = tabLayout.getTabAt(0);
                    if (defaultTab != null) {
                        defaultTab.select();
                    }

                }
            }
            // Tablets refresh the first row after the tabs appear or disappear. Any exception from
            // that refresh is printed and ignored.
            if (isTablet() && isTabsVisibilityChanged) {
                try {
                    if (adapter != null && adapter.getItemCount() > 0) {
                        adapter.notifyItemChanged(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        isFirstResume = true;
    }


    /**
     * Removes the scroll listener added in onPanelResume, so repeated resumes do not stack
     * listeners.
     */
    @Override
    public void onPanelPause() {
        super.onPanelPause();
        recyclerView.removeOnScrollListener(scrollingListener);
        Logger.d("BHPanel", "NotesFragment onPanelPause");
    }


    /**
     * The five create ids go straight to the presenter, as the empty holder's choices do.
     * Scroll-to-top scrolls smoothly to row 0 and slides its own button away.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.bvblogic.nimbusnote.R.id.fab_audio:
                getPresenter().createAudioNote();
                break;
            case com.bvblogic.nimbusnote.R.id.fab_photo:
                getPresenter().createPhotoNote();
                break;
            case com.bvblogic.nimbusnote.R.id.fab_todo:
                getPresenter().createTodoNote();
                break;
            case com.bvblogic.nimbusnote.R.id.fab_text:
                getPresenter().createTextNote();
                break;
            case com.bvblogic.nimbusnote.R.id.fab_video:
                getPresenter().createVideoNote();
                break;
            case com.bvblogic.nimbusnote.R.id.ibScrollToTop:
                recyclerView.smoothScrollToPosition(0);
                onHideScrollToTop();
                break;
        }
    }


    /**
     * Starts invisible. The scroll listener's callbacks show it and slide it away later.
     */
    private void initBtnToTop() {
        if (ibScrollToTop != null) {
            ibScrollToTop.setVisibility(View.INVISIBLE);
            ibScrollToTop.setOnClickListener(this);
        }
    }

    /**
     * The listener's callbacks post their UI changes through recyclerView, so they run after the
     * current scroll pass. Its constructor gets false on smart screens. The layout manager and
     * adapter are set before the margin rule, and the position helper is made last so it wraps the
     * ready list.
     */
    private void configRecyclerView(View rootView) {
        scrollingListener = new HidingRecyclerViewScrollListener(!DeviceUtils.isSmartScreen(getContext())) {
            @Override
            public void onHideToolbarContainer() {
                recyclerView.post(() -> {
                    onHideToolbar();
                    onHideTabs();
                });
            }

            @Override
            public void onShowToolbarContainer() {
                recyclerView.post(() -> {
                    onShowToolbar();
                    onShowTabs();
                });
            }

            @Override
            public void onHideFabButton() {
                recyclerView.post(() -> {
                    onHideFab();
                });
            }

            @Override
            public void onShowFabButton() {
                recyclerView.post(() -> {
                    onShowFab();
                });
            }

            @Override
            public void onHideScrollToTopButton() {
                recyclerView.post(() -> {
                    onHideScrollToTop();
                });
            }

            @Override
            public void onShowScrollToTopButton() {
                recyclerView.post(() -> {
                    onShowScrollTop();
                });
            }
        };
        recyclerView.setLayoutManager(getLayoutManager());
        recyclerView.setAdapter(adapter);
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) this.swipeRefreshLayout.getLayoutParams();
        if (adapter instanceof NotesPlatesAdapter) {
            marginLayoutParams.setMargins(8, 0, 8, 0);
        } else {
            marginLayoutParams.setMargins(0, 0, 0, 0);
        }
        this.swipeRefreshLayout.setLayoutParams(marginLayoutParams);
        recyclerViewPositionHelper = RecyclerViewPositionHelper.createHelper(recyclerView);
    }

    /**
     * The indicator background follows the dark or light theme. It is drawn 132 dp down on smart
     * screens and 28 dp elsewhere. A pull starts a manual sync, and the indicator stops in
     * onSyncFinished or onSyncFailed.
     */
    private void configSwipeRefreshLayout() {
        int bgColor = ThemeUtils.isDarkTheme() ? R.color.bg_refresh_layout_dark : R.color.bg_refresh_layout_light;
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setProgressBackgroundColorSchemeColor(getResources().getColor(bgColor));
            swipeRefreshLayout.setColorSchemeResources(R.color.swipe_sync_progress_1, R.color.swipe_sync_progress_2, R.color.swipe_sync_progress_3, R.color.swipe_sync_progress_4);
            if (DeviceUtils.isSmartScreen(getContext()))
                swipeRefreshLayout.setProgressViewOffset(false, 0, DeviceUtils.getRealPixelsFromDp(132));
            else swipeRefreshLayout.setProgressViewOffset(false, 0, DeviceUtils.getRealPixelsFromDp(28));
            swipeRefreshLayout.setOnRefreshListener(() -> getPresenter().makeSync());
        }
    }

    /**
     * The button is hidden in phone panel mode and visible in other modes. The layout supplies
     * either a FabToolbar, whose label row follows the button's visibility callback, or a
     * FloatingActionsMenu. In both cases the five create buttons report to onClick. Any other view
     * type leaves fabButton null.
     */
    private void configFAB(View rootView) {
        boolean isNeedVisibleFab = getPanelMode() != RxPanelHelper.MODE.STANDALONE;
        if (fabToolbar instanceof FabToolbar) {
            FloatingActionButton fab = rootView.findViewById(com.bvblogic.nimbusnote.R.id.fab);
            View rowView = rootView.findViewById(com.bvblogic.nimbusnote.R.id.labels_row);
            fabButton = new FabButtonFabToolbarImpl(fab, (FabToolbar) fabToolbar, isNeedVisibleFab, visible -> {
                if (visible) {
                    if (rowView.getVisibility() != View.VISIBLE) rowView.setVisibility(View.VISIBLE);
                } else {
                    if (rowView.getVisibility() != View.INVISIBLE)
                        rowView.setVisibility(View.INVISIBLE);
                }
            });
            rootView.findViewById(com.bvblogic.nimbusnote.R.id.fab_video).setOnClickListener(this);
            rootView.findViewById(com.bvblogic.nimbusnote.R.id.fab_audio).setOnClickListener(this);
            rootView.findViewById(com.bvblogic.nimbusnote.R.id.fab_text).setOnClickListener(this);
            rootView.findViewById(com.bvblogic.nimbusnote.R.id.fab_photo).setOnClickListener(this);
            rootView.findViewById(com.bvblogic.nimbusnote.R.id.fab_todo).setOnClickListener(this);
        } else if (fabToolbar instanceof FloatingActionsMenu) {
            FloatingActionsMenu fabMenu = (FloatingActionsMenu) fabToolbar;
            fabMenu.findViewById(com.bvblogic.nimbusnote.R.id.fab_video).setOnClickListener(this);
            fabMenu.findViewById(com.bvblogic.nimbusnote.R.id.fab_audio).setOnClickListener(this);
            fabMenu.findViewById(com.bvblogic.nimbusnote.R.id.fab_text).setOnClickListener(this);
            fabMenu.findViewById(com.bvblogic.nimbusnote.R.id.fab_photo).setOnClickListener(this);
            fabMenu.findViewById(com.bvblogic.nimbusnote.R.id.fab_todo).setOnClickListener(this);
            fabButton = new FabButtonFloatActionButtomImpl(fabMenu, isNeedVisibleFab);
        }
    }

    /**
     * Passes the edit right and its negation to the button's lock.
     */
    private void configFabVisibility() {
        fabButton.lockVisibilityChange(getPresenter().canEdit(), !getPresenter().canEdit());
    }

    private void configEmptyContainerVisibility() {
        emptyHolderView.configEmptyContainerVisibility(getPresenter().canEdit(), getPresenter().canInviteMembers());
    }

    /**
     * Linear layout on smart screens or in list mode. For plates on a normal screen: 2 columns. On
     * a large screen: 1 column in horizontal panel 2, else 1 while a manually previewed note is
     * selected, and otherwise the inner large-screen check gives 3. Example: a large portrait
     * panel 1 with no selection shows 3 columns.
     */
    final RecyclerView.LayoutManager getLayoutManager() {
        RecyclerView.LayoutManager layoutManager;
        if (!DeviceUtils.isSmartScreen(getContext()) && NotesListViewMode.getNotesListMode() == NotesListViewMode.PLATES) {
            if (DeviceUtils.isLargeScreen(getContext())) { // Large screen
                if (getPanelMode() == RxPanelHelper.MODE.HORIZONTAL_TABLET_PANEL_2) {
                    layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
                } else {
                    int spanCount = 2;
                    if (getCurrentNoteId() != null && isManualOpenNoteInPreview()) {
                        spanCount = 1;
                    } else if (DeviceUtils.isLargeScreen(getContext())) {
                        spanCount = 3;
                    }
                    layoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
                }
            } else {  // Normal screen
                layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            }
        } else {
            layoutManager = new LinearLayoutManager(getContext());
        }
        return layoutManager;
    }

    /**
     * Returns true to the panel base class.
     */
    @Override
    protected boolean isNeedRetainInstance() {
        return true;
    }

    /**
     * Top padding in dp: 0 on tablets. On phones, plates use 112 with the favorites bar or 56
     * without, and the list layout uses 104 or 64. Example: a phone in list mode with the bar gets
     * 104 dp.
     */
    private void configListPadding() {
        int padTop;
        switch (NotesListViewMode.getNotesListMode()) {
            case NotesListViewMode.PLATES:
                if (isTablet()) {
                    padTop = 0;
                } else if (isNeedToShowNotesFavoritesBar()) {
                    padTop = 112;
                } else {
                    padTop = 56;
                }
                break;
            default:
                if (isTablet()) {
                    padTop = 0;
                } else if (isNeedToShowNotesFavoritesBar()) {
                    padTop = 104;
                } else {
                    padTop = 64;
                }
                break;

        }
        recyclerView.setPadding(0, DeviceUtils.getRealPixelsFromDp(padTop), 0, 0);
    }

    /**
     * Plates get NotesPlatesAdapter and any other mode NotesListAdapter, with the shared click and
     * data listeners. Selection highlighting is reported only while items exist and the host's
     * panel 2 is an added PreviewNoteFragment.
     */
    final BaseNotesListAdapter getListAdapter() {
        BaseNotesListAdapter adapter;
        switch (NotesListViewMode.getNotesListMode()) {
            case NotesListViewMode.PLATES:
                adapter = new NotesPlatesAdapter(getContext(), clickListener, onListDataChangeListener);
                break;
            default:
                adapter = new NotesListAdapter(getContext(), clickListener, onListDataChangeListener);
                break;
        }
        adapter.setSelectionModeInterface(() -> {
            return adapter.getItemCount() > 0 && getContext() != null && (getContext() instanceof MultiPanelInteraction) && ((MultiPanelInteraction) getContext()).getPanel2() != null && ((MultiPanelInteraction) getContext()).getPanel2().isAdded()
                    && ((MultiPanelInteraction) getContext()).getPanel2() instanceof PreviewNoteFragment;
        });
        return adapter;
    }

    /**
     * A single tap opens the preview through the 500 ms debounce. A double tap opens the editor
     * only with edit rights. A long press opens the context menu, which itself requires edit
     * rights.
     */
    private LazyRecyclerBaseV2Adapter.OnDoubleClickListener<NoteObj> clickListener = new LazyRecyclerBaseV2Adapter.OnDoubleClickListener<NoteObj>() {
        @Override
        public void onItemSingleClickListener(NoteObj item) {
            openNoteInPreview(item.realmGet$globalId());
        }

        @Override
        public void onItemDoubleClickListener(NoteObj item) {
            if (getPresenter().canEdit())
                openNoteInEditor(item.realmGet$globalId());
        }

        @Override
        public void onItemLongClickListener(NoteObj item) {
            showContextMenu(item.realmGet$globalId());
        }
    };

    /**
     * For zero items it shows the favorites or general empty view plus their background unless the
     * presenter locks the empty state, and on large screens it switches the keyboard to pan mode.
     * For any items it hides all three views, restores full list height, shows the create toolbar
     * and switches the keyboard to resize.
     */
    private LazyRecyclerBaseV2Adapter.OnDataChangedListener onListDataChangeListener = new LazyRecyclerBaseV2Adapter.OnDataChangedListener() {
        @Override
        public void onDataChanged(int count) {
            if (count == 0) {
                if (DeviceUtils.isLargeScreen(getContext())) {
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                }
                if (!getPresenter().isEmptyHolderStateToShowIsLock()) {
                    if (getCurrentTabMode() == NotesView.TAB_MODE.FAVORITES) {
                        if (emptyFavoriteHolderView != null && emptyFavoriteHolderView.getVisibility() != View.VISIBLE) {
                            if (bgEmptyHolderView != null && bgEmptyHolderView.getVisibility() != View.VISIBLE) {
                                bgEmptyHolderView.setVisibility(View.VISIBLE);
                            }
                            emptyFavoriteHolderView.setVisibility(View.VISIBLE);
                            if (emptyHolderView != null && emptyHolderView.getVisibility() != View.GONE) {
                                emptyHolderView.setVisibility(View.GONE);
                            }
                        }
                    } else if (emptyHolderView != null && emptyHolderView.getVisibility() != View.VISIBLE) {
                        if (bgEmptyHolderView != null && bgEmptyHolderView.getVisibility() != View.VISIBLE) {
                            bgEmptyHolderView.setVisibility(View.VISIBLE);
                        }
                        emptyHolderView.setVisibility(View.VISIBLE);
                        if (emptyFavoriteHolderView != null && emptyFavoriteHolderView.getVisibility() != View.GONE) {
                            emptyFavoriteHolderView.setVisibility(View.GONE);
                        }
                    }
                    // Off smart screens, an empty list shrinks the RecyclerView to 56 dp high and
                    // hides the FAB toolbar. The non-empty branch restores the full height and
                    // makes the FAB toolbar visible again.
                    if (!DeviceUtils.isSmartScreen(getContext())) {
                        recyclerView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtils.getRealPixelsFromDp(56)));
                        fabToolbar.setVisibility(View.GONE);
                    }
                }
            } else {
                if (DeviceUtils.isLargeScreen(getContext())) {
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                }
                // Only the background's visibility is checked, and then all three views are
                // hidden, so the empty views must exist whenever this branch runs.
                if (bgEmptyHolderView.getVisibility() != View.GONE) {
                    emptyFavoriteHolderView.setVisibility(View.GONE);
                    emptyHolderView.setVisibility(View.GONE);
                    bgEmptyHolderView.setVisibility(View.GONE);
                }
                if (!DeviceUtils.isSmartScreen(getContext())) {
                    ViewGroup.LayoutParams listParams = recyclerView.getLayoutParams();
                    if (listParams != null && listParams.height != ViewGroup.LayoutParams.MATCH_PARENT) {
                        listParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        recyclerView.setLayoutParams(listParams);
                    }
                }
                if (fabToolbar.getVisibility() != View.VISIBLE) {
                    fabToolbar.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * Needs edit rights and an existing note. Labels map to action codes in a LinkedHashMap, so
     * insertion order is menu order, and two options with the same label text would collapse into
     * one entry. Editing and changing folder need the note unencrypted, and folder change also
     * needs more than one folder.
     */
    private void showContextMenu(String globalId) {
        if (!getPresenter().canEdit()) return;
        NoteObj noteObj = getPresenter().getNote(globalId);
        if (noteObj != null) {

            boolean isNoteReady = getPresenter().isNoteReady(globalId);
            boolean isEncrypted = noteObj.realmGet$isEncrypted() == 1;
            Map<String, Integer> listModeMap = new LinkedHashMap<>();
            if (noteObj.realmGet$editnote() == 1 && !isEncrypted) {
                listModeMap.put(getString(R.string.text_edit_note), 1);
            }
            // Transfer status 1 offers a copy and 2 offers a move, both under code 16. Any other
            // status adds no transfer item.
            int result = getPresenter().getTransferNoteStatus(noteObj);
            switch (result) {
                case 1:
                    listModeMap.put(getString(R.string.copy_note_to_another_workspace), 16);
                    break;
                case 2:
                    listModeMap.put(getString(R.string.move_note_to_another_workspace), 16);
                    break;
            }
            if (getPresenter().getAvailableFoldersCount() > 1 && !isEncrypted)
                listModeMap.put(getString(R.string.text_change_folder), 2);
            listModeMap.put(getString(R.string.note_color), 12);
            if (noteObj.realmGet$favorite() == 0)
                listModeMap.put(getString(R.string.add_to_favorites), 13);
            else listModeMap.put(getString(R.string.remove_from_favorites), 14);

            listModeMap.put(getString(R.string.text_create_shortcut), 3);
            listModeMap.put(getString(R.string.text_note_info), 5);
            if (!noteObj.isLocationExist())
                listModeMap.put(getString(R.string.text_set_place), 6);
            else listModeMap.put(getString(R.string.text_change_place), 6);
            // The shared-link item needs presenter permission and a ready note. Removing the link
            // also requires the note to be shared already.
            if (getPresenter().checkIfCanGetSharedLinkNote(globalId) && isNoteReady) {
                listModeMap.put(getString(R.string.text_get_shared_link), 7);
                if (noteObj.isShared()) {
                    listModeMap.put(getString(R.string.remove_public_link), 15);
                }
            }
            // An existing reminder with a date offers time change. With a non-empty phone it
            // offers phone change, otherwise place change, plus delete. Without a reminder, all
            // three setup items appear.
            ReminderObj reminderObj = getPresenter().getNoteReminder(globalId);
            if (reminderObj != null) {
                if (reminderObj.realmGet$date() != 0) {
                    listModeMap.put(getString(R.string.text_change_time_reminder), 8);
                } else if (reminderObj.realmGet$phone() != null && !TextUtils.isEmpty(reminderObj.realmGet$phone())) {
                    listModeMap.put(getString(R.string.text_change_phone_reminder), 10);
                } else {
                    listModeMap.put(getString(R.string.text_change_place_reminer), 9);
                }
                listModeMap.put(getString(R.string.text_delete_reminder), 11);
            } else {
                listModeMap.put(getString(R.string.text_set_time_reminder), 8);
                listModeMap.put(getString(R.string.text_set_place_reminder), 9);
                listModeMap.put(getString(R.string.text_phone_reminder), 10);
            }
            // Deletion is offered only once the note is ready.
            if (isNoteReady) {
                listModeMap.put(getString(R.string.text_delete), 4);
            }
            // menuLabels holds the labels in menu order, so the dialog index i maps back through
            // menuLabels[i] to its action code.
            String[] menuLabels = new String[listModeMap.keySet().toArray().length];

            for (int i = 0; i < listModeMap.keySet().toArray().length; i++) {
                menuLabels[i] = (String) listModeMap.keySet().toArray()[i];
            }
            BaseDialogCompat.getIntance(getContext())
                    .items(menuLabels)
                    .itemsCallback((materialDialog, view, i, charSequence) -> {
                        // Unboxing the code assumes every label in menuLabels is still a key of
                        // listModeMap.
                        switch (listModeMap.get(menuLabels[i])) {
                            case 1:
                                openNoteInEditor(globalId);
                                break;
                            case 2:
                                showNoteChangeFolderDialog(globalId);
                                break;
                            case 3:
                                createNoteShortcut(globalId);
                                break;
                            case 4:
                                showDeleteNoteSbackbar(globalId);
                                break;
                            case 5:
                                openNoteInfo(globalId);
                                break;
                            case 6:
                                changeNotePlaceOnMap(globalId);
                                break;
                            case 7:
                                getPresenter().shareNote(globalId);
                                break;
                            case 8:
                                changeNoteTimeReminder(globalId);
                                break;
                            case 9:
                                changeNotePlaceReminder(globalId);
                                break;
                            case 10:
                                changeNotePhoneReminder(globalId);
                                break;
                            case 11:
                                deleteNoteReminder(globalId);
                                break;
                            case 12:
                                showChooseNoteColorDialog(globalId);
                                break;
                            case 13:
                                addToFavorites(globalId);
                                break;
                            case 14:
                                removeFromFavorites(globalId);
                                break;
                            case 15:
                                getPresenter().unShareNote(globalId);
                                break;
                            case 16:
                                // The transfer mode comes from the status captured when the menu
                                // was built, so the dialog does not re-query it.
                                transferNoteToAnotherWorkSpace(globalId, noteObj.realmGet$isEncrypted() == 1, result == 1 ? TransferMode.COPY : TransferMode.MOVE);
                                break;
                        }
                    })
                    .show();
        }
    }

    /**
     * The chosen color goes straight to the presenter for this note. The lambda returns null
     * because the callback type needs a return value.
     */
    private void showChooseNoteColorDialog(String globalId) {
        ColorSelectorDialog.Companion.getForNoteInstance(getContext(), globalId, color -> {
            getPresenter().updateNoteColor(globalId, color);
            return null;
        }).show();
    }



    /**
     * Posted so it runs after pending layout. The refreshing check skips redundant state changes.
     */
    public void showSyncSwipeRefreshLayout() {
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.post(() -> {
                if (!swipeRefreshLayout.isRefreshing())
                    swipeRefreshLayout.setRefreshing(true);
            });
    }

    public void hideSyncSwipeRefreshLayout() {
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.post(() -> {
                if (swipeRefreshLayout.isRefreshing())
                    swipeRefreshLayout.setRefreshing(false);
            });
    }

    /**
     * Makes the button visible and slides it to its resting place.
     */
    public void onShowScrollTop() {
        if (ibScrollToTop != null) {
            ibScrollToTop.setVisibility(View.VISIBLE);
            ibScrollToTop.animate().translationY(0)
                    .setInterpolator(new DecelerateInterpolator(2)).start();
        }
    }

    /**
     * Slides the button below its place by its height plus 24 dp. Visibility is left VISIBLE, so
     * only the translation moves it away.
     */
    public void onHideScrollToTop() {
        if (ibScrollToTop != null) {
            ibScrollToTop.setVisibility(View.VISIBLE);
            ibScrollToTop.animate().translationY(ibScrollToTop.getHeight() + DeviceUtils.getRealPixelsFromDp(24))
                    .setInterpolator(new AccelerateInterpolator(2)).start();
        }
    }

    /**
     * The host must implement ToolbarsStateInteraction. The listener's controlsVisible field is
     * set directly so the next scroll starts from the shown state.
     */
    final void forceShowToolbarAndTags() {
        if (getContext() != null)
            ((ToolbarsStateInteraction) getContext()).forceShowToolbars();
        onShowTabs();
        if (scrollingListener != null) scrollingListener.controlsVisible = true;
        onShowFab();
    }

    /**
     * Both toolbar helpers cast the host to ToolbarsStateInteraction and do nothing without a
     * context.
     */
    final void onShowToolbar() {
        if (getContext() != null)
            ((ToolbarsStateInteraction) getContext()).showToolbars();
    }

    final void onHideToolbar() {
        if (getContext() != null)
            ((ToolbarsStateInteraction) getContext()).hideToolbars();
    }

    public void onFABShow() {
        if (fabButton != null)
            HandlerUtils.post(() -> fabButton.show());
    }

    /**
     * Only the FabToolbar layout has a toolbar to contract.
     */
    public void onFloatingToolbarHide() {
        if (fabToolbar instanceof FabToolbar) {
            ((FabToolbar) fabToolbar).contractFab();
        }
    }

    /**
     * Hides the button and resets its translation to 0, so a later show starts from the base
     * position.
     */
    public void onFABHide() {
        if (fabButton != null) {
            HandlerUtils.post(() -> {
                fabButton.hide();
                View view = fabButton.getView();
                if (view != null)
                    view.animate().translationY(0)
                            .setInterpolator(new DecelerateInterpolator(2)).start();
            });
        }
    }

    /**
     * When the button is expanded during a scroll, it collapses instead of sliding. After 300 ms
     * the listener is told the controls are visible with 150 as scrolled distance. Otherwise the
     * button slides down by its height plus 16 dp.
     */
    public void onHideFab() {
        if (fabButton != null) {
            HandlerUtils.post(() -> {
                if (fabButton.isExpanded()) {
                    fabButton.collapse();
                    recyclerView.postDelayed(() -> {
                        scrollingListener.setControlsVisible(true);
                        scrollingListener.setScrolledDistance(150);
                    }, 300);
                } else if (fabButton.getView() != null) {
                    fabButton.getView().animate().translationY(fabButton.getView().getHeight() + DeviceUtils.getRealPixelsFromDp(16))
                            .setInterpolator(new AccelerateInterpolator(2)).start();

                }
            });
        }
    }

    /**
     * Collapses an expanded button and slides it back to translation 0.
     */
    public void onShowFab() {
        if (fabButton != null) {
            HandlerUtils.post(() -> {
                if (fabButton.isExpanded()) {
                    fabButton.collapse();
                }
                View view = fabButton.getView();
                if (view != null)
                    view.animate().translationY(0)
                            .setInterpolator(new DecelerateInterpolator(2)).start();
            });
        }
    }

    /**
     * Back is consumed first by collapsing an expanded button, then by switching from Favorites to
     * the All tab. Only otherwise does it return false.
     */
    @Override
    public boolean onBackPressed() {
        if (fabButton != null && fabButton.isExpanded()) {
            fabButton.collapse();
            return true;
        }
        if (getCurrentTabMode() == NotesView.TAB_MODE.FAVORITES && tabLayout != null) {
            TabLayout.Tab tab = tabLayout.getTabAt(0);
            if (tab != null) {
                tab.select();
            }
            return true;
        }
        return false;
    }

    /**
     * true for every set of arguments whose mode is ALL_NOTES, including the favorites and folder
     * variants; false without arguments.
     */
    @Override
    public boolean isNeedToCleanStack() {
        return getArguments() != null && getArguments().getString(NotesFragment.ARGUMENT_MODE, NotesView.MODE.ALL_NOTES.name()).equals(NotesView.MODE.ALL_NOTES.name());
    }

    /**
     * Created at construction and bound to that thread's looper. Message 1 carries a note id.
     * Before routing by panel mode it marks controls visible, hides a shown keyboard, sets the
     * manual-preview flag and stores the selection.
     */
    Handler previewOpenHandler = new Handler(msg -> {
        if (msg.what == 1) {
            String globalId = (String) msg.obj;
            BasePanelFragment blankFragment;
            PreviewNoteFragment previewNoteFragment;
            if(scrollingListener != null) {
                scrollingListener.setControlsVisible(true);
            }

            if(KeyboardHelper.isVisible(getContext())) {
                HandlerUtils.post(() -> KeyboardHelper.hide(getActivity()));
            }

            setManualOpenNoteInPreview(true);
            isRestored = true;
            setCurrentNoteId(globalId);
            switch(getPanelMode()) {
                case PORTRAIT_TABLET_PANEL_1:
                    OpenFragmentManager.openPreviewInPanel2(NotesFragment.this, getCurrentNoteId(), true);
                    break;
                case HORIZONTAL_TABLET_PANEL_1:
                    // Horizontal panel 1 forces a one-column grid to make room for the preview. It
                    // updates an already added preview in place, or creates one and flags the list
                    // to scroll to it. An IllegalStateException from the panel switch is printed
                    // and skipped.
                    try {
                        if(recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager && ((StaggeredGridLayoutManager)recyclerView.getLayoutManager()).getSpanCount() != 1) {
                            ((StaggeredGridLayoutManager)recyclerView.getLayoutManager()).setSpanCount(1);
                        }

                        MultiPanelInteraction panelInteraction = getPanelInteraction();
                        if(panelInteraction != null) {
                            Fragment panel2 = panelInteraction.getPanel2();
                            if(panel2 != null && panel2.isAdded() && panel2 instanceof PreviewNoteFragment) {
                                ((PreviewNoteFragment)panel2).isTodoFragmentOpened = false;
                                ((PreviewNoteFragment)panel2).isOpenTodosAutomatically = true;
                                ((PreviewNoteFragment)panel2).updateNote(getCurrentNoteId());
                                Log.d("PreviewNoteFragment", "update - " + panel2.toString());
                            } else {
                                needScrollToCurrentNote = true;
                                previewNoteFragment = PreviewNoteFragment.newInstance(getCurrentNoteId(), true);
                                getPanelInteraction().setPanel2(previewNoteFragment);
                                Log.d("PreviewNoteFragment", "create - " + previewNoteFragment.toString());
                            }

                            ((MultiPanelInteraction)getContext()).showPanel2();
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    break;
                // Second-panel modes rebuild both panels: a preview-mode notes list for the
                // current tag, or the folder when no tag is set, plus a new preview.
                case PORTRAIT_TABLET_PANEL_2:
                case HORIZONTAL_TABLET_PANEL_2:
                    if(getCurrentTagId() != null) {
                        blankFragment = NotesFragment.newTagNotesWithPreviewModeInstance(getCurrentTagId(), getCurrentNoteId(), getCurrentTabMode() == NotesView.TAB_MODE.FAVORITES);
                    } else {
                        blankFragment = NotesFragment.newFolderNotesWithPreviewModeInstance(getCurrentFolderId(), getCurrentNoteId(), getCurrentTabMode() == NotesView.TAB_MODE.FAVORITES);
                    }

                    previewNoteFragment = PreviewNoteFragment.newInstance(getCurrentNoteId(), true);
                    getPanelInteraction().setTwoPanels(blankFragment, previewNoteFragment);
                    break;
                // Any other panel mode opens the preview as a standalone screen.
                default:
                    OpenFragmentManager.openPreviewStandalone(NotesFragment.this, getCurrentNoteId());
            }
        }
        return false;
    });

    /**
     * Debounces previews: any pending message is removed before a new one is queued for 500 ms
     * later. Example: taps on notes A and then B 200 ms apart open only B.
     */
    private void openNoteInPreview(String globalID) {
        previewOpenHandler.removeMessages(1);
        previewOpenHandler.sendMessageDelayed(previewOpenHandler.obtainMessage(1, globalID), 500);
    }

    /**
     * Runs only after the edit check and only while the note and context exist. The note's current
     * parent is passed to the dialog, and the chosen folder goes to the presenter.
     */
    private void showNoteChangeFolderDialog(String noteGlobalId) {
        getPresenter().checkIfNoteCanEdit(noteGlobalId, () -> {
            NoteObj noteObj = getPresenter().getNote(noteGlobalId);
            if (noteObj != null && getContext() != null) {
                FolderChooseDialog.show(getContext(), noteObj.realmGet$parentId(), folderID -> getPresenter().changeNoteFolder(noteGlobalId, folderID));
            }
        });
    }

    private void addToFavorites(String globalId) {
        getPresenter().addToFavorites(globalId);
    }

    private void removeFromFavorites(String globalId) {
        getPresenter().removeFromFavorites(globalId);
    }


    private void createNoteShortcut(String globalId) {
        getPresenter().createShortcut(getActivity(), globalId);
    }

    /**
     * The title is read at once, so the note must exist. The note moves to trash when the snackbar
     * appears, not when it closes, and Undo restores it.
     */
    private void showDeleteNoteSbackbar(String globalId) {
        SnackbarCompat.getInstance(getContext(), getString(R.string.text_note_deleted, getPresenter().getNote(globalId).getTitle()))
                .addCallback(new Snackbar.Callback() {
                    @Override
                    public void onShown(Snackbar snackbar) {
                        super.onShown(snackbar);
                        getPresenter().moveNoteToTrash(globalId);
                    }
                })
                .setAction(R.string.text_undo, v -> {
                    getPresenter().restoreNoteFromTrash(globalId);
                })
                .show();
    }

    private void openNoteInfo(String globalId) {
        OpenFragmentManager.openNoteInfo(NotesFragment.this, globalId);
    }

    /**
     * Like the reminder actions below, the screen opens only after the presenter confirms the note
     * can be edited.
     */
    private void changeNotePlaceOnMap(String globalId) {
        getPresenter().checkIfNoteCanEdit(globalId, () -> {
            OpenFragmentManager.openChangePlace(NotesFragment.this, globalId);
        });
    }

    private void changeNoteTimeReminder(String globalId) {
        getPresenter().checkIfNoteCanEdit(globalId, () -> {
            OpenFragmentManager.openNoteTimeReminder(false, NotesFragment.this, globalId);
        });
    }

    private void changeNotePlaceReminder(String globalId) {
        getPresenter().checkIfNoteCanEdit(globalId, () -> {
            OpenFragmentManager.openPlaceReminder(NotesFragment.this, globalId);
        });
    }

    private void changeNotePhoneReminder(String globalId) {
        getPresenter().checkIfNoteCanEdit(globalId, () -> {
            OpenFragmentManager.openNotePhoneReminder(NotesFragment.this, globalId);
        });
    }

    private void deleteNoteReminder(String globalId) {
        getPresenter().checkIfNoteCanEdit(globalId, () -> {
            getPresenter().deleteNoteReminder(globalId);
        });
    }

    /**
     * Any running sync blocks the transfer with a mode-specific snackbar. Encrypted notes get a
     * dialog offering decryption through the standalone preview. Only unencrypted notes outside a
     * sync reach the transfer screen, whose result onActivityResult handles.
     */
    private void transferNoteToAnotherWorkSpace(String noteID, boolean isEncrypted, TransferMode mode) {
        if (App.getRunningSyncType() != App.SYNC_TYPES.NONE) {
            switch (mode) {
                case COPY:
                    SnackbarCompat.getInstance(getActivity(), R.string.copy_note_to_another_workspace_during_sync_error).show();
                    break;
                case MOVE:
                    SnackbarCompat.getInstance(getActivity(), R.string.move_note_to_another_workspace_during_sync_error).show();
                    break;
            }
            return;
        }
        if (isEncrypted) {
            switch (mode) {
                case COPY:
                    BaseDialogCompat.getIntance(getContext())
                            .content(R.string.copy_note_to_another_workspace_encryption_error)
                            .positiveText(R.string.menu_decrypt_note)
                            .negativeText(getString(R.string.text_cancel))
                            .onPositive((dialog, which) -> {
                                OpenFragmentManager.openPreviewStandalone(this, noteID, true);
                            })
                            .show();
                    break;
                case MOVE:
                    BaseDialogCompat.getIntance(getContext())
                            .content(R.string.move_note_to_another_workspace_encryption_error)
                            .positiveText(R.string.menu_decrypt_note)
                            .negativeText(getString(R.string.text_cancel))
                            .onPositive((dialog, which) -> {
                                OpenFragmentManager.openPreviewStandalone(this, noteID, true);
                            })
                            .show();
                    break;
            }
            return;
        }
        OpenFragmentManager.openTransferObjectFragment(this, noteID, mode, TransferType.NOTE);
    }

    @Override
    public void setPreloadContent(boolean preloadContent) {
        isPreloadContent = preloadContent;
    }

    @Override
    public boolean isPreloadContent() {
        return isPreloadContent;
    }

    /**
     * Class names are compared, and only a MigrationManager event refreshes the toolbar and the
     * content.
     */
    @Override
    public void onSpecialEventCatch(Class clas) {
        if (clas.getName().equals(MigrationManager.class.getName())) {
            invalidateToolbar();
            invalidateContent();
        }
    }

    /**
     * Only RESULT_OK results are handled. Editor results go to the presenter, and a view-mode
     * sheet result rebuilds the list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case OpenFragmentManager.EDITOR_REQUEST_CODE:
                    getPresenter().handleEditorResult(data);
                    break;
                case OpenFragmentManager.CHANGE_LIST_VIEW_MODE_BOTTOM_SHEET_REQUEST_CODE:
                    onNotesViewModeChanged();
                    break;
                case OpenFragmentManager.TRANSFER_OBJECT_TO_ANOTHER_WORKSPACE:
                    // Reads the target workspace and mode from the result. The first transfer ever
                    // shows a one-time explanation and stores that it was shown. A snackbar then
                    // offers switching to the target workspace. Any exception, such as null data
                    // or a missing workspace, is swallowed and no snackbar appears.
                    try {
                        String workspaceId = data.getStringExtra("workspace_id");
                        String workspaceTitle = DaoProvider.getWorkSpaceDao().get(workspaceId).getTitle();
                        TransferMode mode = (TransferMode) data.getSerializableExtra("arg_mode");
                        if (!AppConf.get().isUserTransferNotePreviously()) {
                            AppConf.get().setUserTransferNotePreviously(true);
                            BaseDialogCompat.getIntance(getContext())
                                    .content(R.string.first_note_transfer_message)
                                    .positiveText(co.lorretia.core.R.string.ok)
                                    .show();
                        }
                        switch (mode) {
                            case COPY:

                                SnackbarCompat.getInstance(getActivity(), getString(R.string.note_copied_to, workspaceTitle))
                                        .setAction(R.string.view, v -> WorkSpaceManager.changeWorkSpace(true, workspaceId))
                                        .show();
                                break;
                            case MOVE:
                                SnackbarCompat.getInstance(getActivity(), getString(R.string.note_moved_to, workspaceTitle))
                                        .setAction(R.string.view, v -> WorkSpaceManager.changeWorkSpace(true, workspaceId))
                                        .show();
                                break;
                        }
                    } catch (Exception ignored) {
                    }

                    break;
            }
        }
    }
}
