/*
 * Shows the notes list in one of four modes and keeps it in step with sync and list events that
 * arrive over the app EventBus. Mode, folder and tag come from the arguments or saved state in
 * onCreate and seed the toolbar helper and the list loader in onActivityCreated. Sync state is
 * read from App on resume, then followed through sync events; the spinner is cleared on stop. New
 * notes start from the FAB buttons or from opening the side drawer, with the parent folder chosen
 * by mode. A scroll listener slides the toolbar, FAB menu and scroll-to-top button in and out.
 */
package com.taldevo.nimbusnote.material.v3.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.MySwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.material.v3.views.FloatingActionsMenu;
import com.taldevo.nimbusnote.account.Account;
import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.core.NimbusActivity;
import com.taldevo.nimbusnote.material.v3.interfaces.IContentManager;
import com.taldevo.nimbusnote.material.v3.interfaces.IFragmentIndex;
import com.taldevo.nimbusnote.material.v3.interfaces.OnBackPressedImpl;
import com.taldevo.nimbusnote.material.v3.models.beans.Note;
import com.taldevo.nimbusnote.material.v3.models.sdk.NoteOperator;
import com.taldevo.nimbusnote.material.v3.net.GlobalSyncManager;
import com.taldevo.nimbusnote.material.v3.utils.DeviceUtils;
import com.taldevo.nimbusnote.material.v3.utils.HidingRecyclerViewScrollListener;
import co.lorretia.core.utils.ThemeUtils;
import com.taldevo.nimbusnote.material.v3.utils.eventbus.AllNotesListTypeChangedEvent;
import com.taldevo.nimbusnote.material.v3.utils.eventbus.CloseFABEvent;
import com.taldevo.nimbusnote.material.v3.utils.eventbus.FullSyncEvent;
import com.taldevo.nimbusnote.material.v3.utils.eventbus.FullSyncUpdateProgressEvent;
import com.taldevo.nimbusnote.material.v3.utils.eventbus.HeaderSyncEvent;
import com.taldevo.nimbusnote.material.v3.utils.eventbus.NavigationDrawerStateEvent;
import com.taldevo.nimbusnote.material.v3.utils.eventbus.NoNotesFrameStateEvent;
import com.taldevo.nimbusnote.material.v3.utils.eventbus.OnFABStateChangedEvent;
import com.taldevo.nimbusnote.material.v3.utils.eventbus.UnknownHostExceptionEvent;
import com.taldevo.nimbusnote.material.v3.utils.eventbus.UpdateNotesListByDataEvent;
import com.taldevo.nimbusnote.material.v3.utils.eventbus.UpdateNotesListEvent;
import com.taldevo.nimbusnote.material.v3.utils.eventbus.UpdateNotesListWithoutNoteEvent;
import com.taldevo.nimbusnote.material.v3.utils.loaders_helpers.NotesListLoaderHelper;
import com.taldevo.nimbusnote.material.v3.utils.toolbar.wrappers.AllNotesToolbarMenuHelper;
import com.taldevo.nimbusnote.material.v3.views.FolderManager;
import com.taldevo.nimbusnote.material.v3.views.SwipeRecyclerView;
import co.lorretia.core.utils.generator.IdGenerator;

import de.greenrobot.event.EventBus;

import icepick.Icepick;
import icepick.Icicle;

public class AllNotesListFragment extends Fragment implements OnBackPressedImpl, IFragmentIndex {

    /**
     * The list modes. getMode turns each one into the folder or tag that the loader and toolbar
     * helper are built with.
     */
    public enum MODE {
        ALL_NOTES, FOLDER_NOTES, SEARCH_NOTES, TAG_NOTES
    }

    private EventBus eventBus;

    private FrameLayout frameLayout;

    private ImageButton btnScrollToTop;
    private SwipeRecyclerView recyclerView;
    private FrameLayout flBasis;
    private FloatingActionsMenu floatingActionsMenu;
    private DrawerLayout drawerLayout;
    private View drawerDragView;
    private Toolbar toolbar;
    private ProgressBar progressBar;
    private LinearLayout llNoNotesFoundFrame;
    private RelativeLayout rlToolbarContainer;
    private RelativeLayout rlFabContainer;
    private ActionBarDrawerToggle actionBarDrawerToggle;
    private HidingRecyclerViewScrollListener hidingRecyclerScrollListener;
    private MySwipeRefreshLayout swipeRefreshLayout;

    @Icicle
    MODE currMode;
    @Icicle
    String currentFolder;
    @Icicle
    String currentTag;

    /**
     * Set to true in each onResume and kept across recreation by Icepick.
     */
    @Icicle
    boolean isExist;

    /**
     * The last cursor passed in by UpdateNotesListByDataEvent. Plain reloads pass it to the loader
     * again; it is null until such an event arrives.
     */
    Cursor searchCursor;

    private NotesListLoaderHelper notesListLoaderHelper;
    AllNotesToolbarMenuHelper toolbarMenuHelper;

    @Override
    public int getFragmentIndex() {
        return 3;
    }

    public static AllNotesListFragment newInstance(MODE mode) {
        return newInstance(null, mode);
    }

    /**
     * The folder id is put in the arguments only when it is non-null, so getMode can test for the
     * key. The mode is stored every time.
     */
    public static AllNotesListFragment newInstance(String currentFolder, MODE mode) {
        AllNotesListFragment fragment = new AllNotesListFragment();
        Bundle args = new Bundle();

        if (currentFolder != null) {
            args.putString("FOLDER_GLOBAL_ID", currentFolder);
        }

        args.putSerializable("MODE", mode);

        fragment.setArguments(args);
        return fragment;
    }

    public MODE getCurrMode() {
        return currMode;
    }

    /**
     * Each registration point (attach, create, activity created, resume) checks isRegistered
     * first, because registering a subscriber that is already registered makes EventBus throw.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.eventBus = App.getEventBus();
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
    }

    /**
     * Registers again because onStop unregisters. Sync events posted while stopped are missed, so
     * the spinner state is read again from App's running sync type.
     */
    @Override
    public void onResume() {
        super.onResume();
        isExist = true;

        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }

        showSyncCircleIfSyncRunning();
    }

    /**
     * Shows the spinner for any running sync type other than NONE and clears it otherwise. This
     * matches the spinner to App state no matter which events came in while unregistered.
     */
    private void showSyncCircleIfSyncRunning() {
        App.SYNC_TYPES syncType = App.getRunningSyncType();
        if (syncType != App.SYNC_TYPES.NONE) {
            if (!swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(true);
            }
        } else {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    private void hideSyncCircleIfSyncRunning() {
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Unregistering here stops events from touching views while the fragment is not visible. The
     * spinner is cleared so it is not stuck on until onResume reads the sync state again.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this);
        }

        hideSyncCircleIfSyncRunning();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Icepick.saveInstanceState(this, outState);
    }

    /**
     * Restore comes first so getMode sees the restored tag. The toolbar field is still null here
     * because onCreateView has not run; initToolbar hands the real toolbar to the helper later.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Icepick.restoreInstanceState(this, savedInstanceState);

        this.eventBus = App.getEventBus();
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }

        getMode();

        toolbarMenuHelper = new AllNotesToolbarMenuHelper((NimbusActivity) getActivity(), toolbar, currentFolder, currentTag,
                currMode);
    }

    /**
     * Arguments take priority over restored state for mode and folder. ALL_NOTES swaps the folder
     * for the "ALL_NOTES" marker. TAG_NOTES fills the tag from Account.LAST_OPEN_TAG only when
     * none was restored. FOLDER_NOTES and SEARCH_NOTES take the folder from the "last_open_folder"
     * preference, replacing any folder given in the arguments. For example, newInstance("abc",
     * FOLDER_NOTES) ends with the preference value, not "abc".
     */
    private void getMode() {
        if (getArguments() != null) {
            this.currMode = (AllNotesListFragment.MODE) getArguments().getSerializable("MODE");

            if (getArguments().containsKey("FOLDER_GLOBAL_ID")) {
                currentFolder = (String) getArguments().get("FOLDER_GLOBAL_ID");
            }
        }

        if (currMode == MODE.ALL_NOTES) {
            currentFolder = "ALL_NOTES"; // all notes mode
        } else if (currMode == MODE.TAG_NOTES) {
            if (currentTag == null) {
                currentTag = Account.LAST_OPEN_TAG;
            }
        } else {
            currentFolder = App.getAppPreferences().getString("last_open_folder",
                    Account.DEFAULT_FOLDER);
        }
    }

    /**
     * The inflated layout is wrapped in a new FrameLayout that this fragment owns. It is inflated
     * with no parent, so the container passed in gives it no layout params.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        frameLayout = new FrameLayout(getActivity());
        View rootView = inflater.inflate(R.layout.fragment_all_notes_list_material, null, false);
        initUI(rootView);

        frameLayout.addView(rootView);
        return frameLayout;
    }

    /**
     * All views are looked up before createFabMenu, initDrawer and initListeners run, since those
     * three use the fields.
     */
    private void initUI(View rootView) {
        drawerLayout = rootView.findViewById(R.id.drawer_layout);
        drawerDragView = rootView.findViewById(R.id.drag_drawer_view);
        toolbar = rootView.findViewById(R.id.toolbar);
        progressBar = rootView.findViewById(R.id.progress_bar);
        rlToolbarContainer = rootView.findViewById(R.id.toolbar_container);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        floatingActionsMenu = rootView.findViewById(R.id.fab_menu);
        swipeRefreshLayout = rootView.findViewById(R.id.swipe_to_refresh_layout);

        int refreshBgColor = ThemeUtils.isDarkTheme() ? R.color.bg_refresh_layout_dark : R.color.bg_refresh_layout_light;
        swipeRefreshLayout.setProgressBackgroundColorSchemeColor(getResources().getColor(refreshBgColor));
        swipeRefreshLayout.setColorSchemeResources(R.color.swipe_sync_progress_1, R.color.swipe_sync_progress_2,
                R.color.swipe_sync_progress_3, R.color.swipe_sync_progress_4);
        swipeRefreshLayout.setProgressViewOffset(false, 0, DeviceUtils.getRealPixelsFromDp(getActivity(), 84));

        rlFabContainer = rootView.findViewById(R.id.rl_fab_menu_container);
        llNoNotesFoundFrame = rootView.findViewById(R.id.ll_no_notes_frame);
        btnScrollToTop = rootView.findViewById(R.id.iv_scroll_to_top);

        createFabMenu();
        initDrawer();
        initListeners();
    }

    /**
     * The scrim is transparent, so the list stays unshaded while the drawer is dragged. Opening
     * the drawer fully is a gesture that creates a new text note.
     */
    private void initDrawer() {

        drawerLayout.setScrimColor(getResources().getColor(R.color.transparent));

        actionBarDrawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout,
                com.taldevo.backup.R.string.app_name, com.taldevo.backup.R.string.app_name) {

            /** Called when a drawer has settled in a completely closed state. */
            @Override
            public void onDrawerClosed(View view) {
            }

            /** Called when a drawer has settled in a completely open state. */
            @Override
            public void onDrawerOpened(View drawerView) {
                createNoteBySwipe();
            }
        };

        // syncState is posted so it runs after the drawer layout is attached and its state has
        // been restored.
        drawerLayout.post(new Runnable() {
            @Override public void run() {
                actionBarDrawerToggle.syncState();
            }
        });

        drawerLayout.setDrawerListener(actionBarDrawerToggle);
    }

    /**
     * Posted to the recycler so the note is created after the drawer callback returns. The drawer
     * is closed first so it is shut when the user comes back. The parent is the widget default
     * folder for ALL_NOTES, a null mode or the "ALL_NOTES" marker, and the current folder for
     * FOLDER_NOTES. In the other modes it stays unset until TAG_NOTES picks one.
     */
    private void createNoteBySwipe() {
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                drawerLayout.closeDrawer(drawerDragView);

                Note newClearNote = new Note();
                newClearNote.setGlobalId(IdGenerator.get(IdGenerator.ID.NOTE));
                Log.d("currMode", "currMode: " + currMode);
                if (currMode == null || currMode == MODE.ALL_NOTES
                        || (currentFolder != null && currentFolder.equals("ALL_NOTES"))) {
                    newClearNote.setParentId(Account.DEFAULT_WIDGET_FOLDER);
                } else {
                    if (currMode == MODE.FOLDER_NOTES) {
                        newClearNote.setParentId(currentFolder);
                    }
                }

                // A last-opened tag "work" is stored as "work," on the note.
                if (Account.LAST_OPEN_TAG != null && !TextUtils.isEmpty(Account.LAST_OPEN_TAG)) {
                    newClearNote.setTags(Account.LAST_OPEN_TAG + ",");
                }
                // In tag mode a folder picker comes up first, and the note is created only from
                // its callback with the chosen folder.
                if (currMode == MODE.TAG_NOTES) {
                    new FolderManager(getActivity(), new FolderManager.Callback() {
                        @Override
                        public void callback(String folderGlobalId) {
                            newClearNote.setParentId(folderGlobalId);
                            NoteOperator.createSimpleNote(getActivity(), newClearNote);
                        }
                    }).show();
                } else {
                    NoteOperator.createSimpleNote(getActivity(), newClearNote);
                }

                // This call runs as soon as the branch above returns; in tag mode that is before
                // the user has picked a folder.
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
    }

    /**
     * Tears down and rebuilds the FAB menu inside its container. It runs on first setup, on
     * configuration change and when the list type changes. The old menu's expanded state is read
     * before the views are replaced and applied to the new menu, so a rebuild keeps an open menu
     * open.
     */
    private void createFabMenu() {
        if (rlFabContainer.getChildCount() != 0) {
            rlFabContainer.removeAllViews();
        }

        boolean isExpanded = false;
        if (floatingActionsMenu != null) {
            isExpanded = floatingActionsMenu.isExpanded();
        }

        View menuView = getActivity().getLayoutInflater().inflate(R.layout.material_note_list_fab_menu_material,
                null, false);

        rlFabContainer.addView(menuView);

        floatingActionsMenu = menuView.findViewById(R.id.fab_menu);
        flBasis = menuView.findViewById(R.id.fab_basis);

        // The touch listener consumes every touch on the backdrop and collapses the menu, so taps
        // do not reach the list below.
        flBasis.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                closeFABMenu();
                return true;
            }
        });

        flBasis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFABMenu();
            }
        });

        // Expand and collapse are broadcast as OnFABStateChangedEvent so other subscribers can
        // react to the menu state.
        floatingActionsMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {

            @Override
            public void onMenuExpanded() {
                eventBus.post(new OnFABStateChangedEvent(OnFABStateChangedEvent.STATES.EXPANDED));
            }

            @Override
            public void onMenuCollapsed() {
                eventBus.post(new OnFABStateChangedEvent(OnFABStateChangedEvent.STATES.COLLAPSED));
            }
        });

        floatingActionsMenu.addFabBasis(flBasis);

        if (isExpanded) {
            floatingActionsMenu.expand();
        }

        initFabButtonsListeners();
    }

    private void initFabButtonsListeners() {
        floatingActionsMenu.findViewById(R.id.fab_text).setOnClickListener(fabOnClickListener);
        floatingActionsMenu.findViewById(R.id.fab_photo).setOnClickListener(fabOnClickListener);
        floatingActionsMenu.findViewById(R.id.fab_audio).setOnClickListener(fabOnClickListener);
        floatingActionsMenu.findViewById(R.id.fab_video).setOnClickListener(fabOnClickListener);
        floatingActionsMenu.findViewById(R.id.fab_todo).setOnClickListener(fabOnClickListener);
    }

    /**
     * Shared by all five FAB buttons. The parent folder and tag are chosen by the same rules as
     * the swipe path. createNewNote then picks the note type from the id of the clicked button.
     */
    private View.OnClickListener fabOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View btnView) {
            final Note newClearNote = new Note();
            newClearNote.setGlobalId(IdGenerator.get(IdGenerator.ID.NOTE));
            Log.d("currMode", "currMode: " + currMode);
            if (currMode == null || currMode == MODE.ALL_NOTES
                    || (currentFolder != null && currentFolder.equals("ALL_NOTES"))) {
                newClearNote.setParentId(Account.DEFAULT_WIDGET_FOLDER);
            } else {
                if (currMode == MODE.FOLDER_NOTES) {
                    newClearNote.setParentId(currentFolder);
                } else {
                    if (currentFolder != null && currentFolder.equals("ALL_NOTES")) {
                        newClearNote
                                .setParentId(App.getAppPreferences().getString("default_widget_folder", Account.DEFAULT_FOLDER));
                    }
                }
            }

            if (Account.LAST_OPEN_TAG != null && !TextUtils.isEmpty(Account.LAST_OPEN_TAG)) {
                newClearNote.setTags(Account.LAST_OPEN_TAG + ",");
            }

            // Tag mode asks for a folder first; the note is created only from the picker callback.
            if (currMode == MODE.TAG_NOTES) {
                new FolderManager(getActivity(), new FolderManager.Callback() {
                    @Override
                    public void callback(String folderGlobalId) {
                        newClearNote.setParentId(folderGlobalId);
                        createNewNote(btnView, newClearNote);
                    }
                }).show();
            } else {
                createNewNote(btnView, newClearNote);
            }
        }
    };

    /**
     * Matches the clicked button's id to a NoteOperator factory. An unknown id creates nothing.
     */
    private void createNewNote(View btnView, Note newClearNote) {
        switch (btnView.getId()) {

        case R.id.fab_video:
            NoteOperator.createVideoNote(getActivity(), newClearNote);
            break;

        case R.id.fab_audio:
            NoteOperator.createAudioNote(getActivity(), newClearNote);
            break;

        case R.id.fab_photo:
            NoteOperator.createPhotoNote(getActivity(), newClearNote);
            break;

        case R.id.fab_todo:
            NoteOperator.createTodoNote(getActivity(), newClearNote);
            break;

        case R.id.fab_text:
            NoteOperator.createSimpleNote(getActivity(), newClearNote);
            break;

        default:
            break;
        }
    }

    /**
     * Collapses an open FAB menu so it is closed when the fragment comes back.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (floatingActionsMenu != null && floatingActionsMenu.isExpanded()) {
            floatingActionsMenu.collapse();
        }
    }

    private void initListeners() {
        btnScrollToTop.setOnClickListener(view -> {
            recyclerView.scrollToPosition(0);
            hideScrollToTopWithAnim();
        });

        // makeSync is posted to the recycler, so the sync starts after the refresh gesture has
        // been handled.
        swipeRefreshLayout.setOnRefreshListener(() -> recyclerView.post(() -> makeSync()));

        initRecyclerScrollListener();
        recyclerView.setOnScrollListener(hidingRecyclerScrollListener);
    }

    /**
     * A fresh listener is built here and again on each list type change, so no scroll state
     * carries over to the new adapter. The toolbar callbacks do nothing, but the FAB show and hide
     * callbacks also slide the toolbar.
     */
    private void initRecyclerScrollListener() {
        hidingRecyclerScrollListener = new HidingRecyclerViewScrollListener(false) {
            @Override
            public void onShowFabButton() {
                showViews();
            }

            @Override
            public void onShowToolbarContainer() {
            }

            @Override
            public void onHideScrollToTopButton() {
                hideScrollToTopWithAnim();
            }

            @Override
            public void onShowScrollToTopButton() {
                showScrollToTopWithAnim();
            }

            @Override
            public void onHideFabButton() {
                hideViews();
            }

            @Override
            public void onHideToolbarContainer() {
            }
        };
    }

    /**
     * getActivity is checked because scroll callbacks can fire after the fragment is detached. The
     * work is run on the UI thread through runOnUiThread.
     */
    private void hideViews() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                hideToolbarWithAnim();
                hideFabWithAnim();
            });
        }
    }

    private void showViews() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                showToolbarWithAnim();
                showFabWithAnim();
            });
        }
    }

    private void showToolbarWithAnim() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                rlToolbarContainer.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2));
            });
        }
    }

    /**
     * Picks the sync type before each list load. uploadSyncV2 runs on the first start after the
     * app was closed, and autoSync runs otherwise. The list is then reloaded with the last search
     * cursor, which is null if none has been delivered.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!App.isFirstAppStartedAfterClose()) {
            GlobalSyncManager.autoSync(getActivity());
        } else {
            GlobalSyncManager.uploadSyncV2(getActivity());
        }

        updateList();
    }

    /**
     * Slides the toolbar up by its own measured height, for example to -168 for a 168 px
     * container, which moves it fully above its resting place.
     */
    private void hideToolbarWithAnim() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rlToolbarContainer.animate()
                            .translationY(-rlToolbarContainer.getHeight())
                            .setInterpolator(new AccelerateInterpolator(2));
                }
            });
        }
    }

    private void showFabWithAnim() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    floatingActionsMenu.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
                }
            });
        }
    }

    /**
     * Slides the menu down by its height plus DeviceUtils.getRealPixelsFromDp(…, 16), so it sits
     * lower than its own height.
     */
    private void hideFabWithAnim() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    floatingActionsMenu.animate()
                            .translationY(
                                    floatingActionsMenu.getHeight() + DeviceUtils.getRealPixelsFromDp(getActivity(), 16))
                            .setInterpolator(new AccelerateInterpolator(2))
                            .start();
                }
            });
        }
    }

    /**
     * The button is made VISIBLE again first, because the list-type handler leaves it INVISIBLE.
     */
    private void showScrollToTopWithAnim() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (btnScrollToTop.getVisibility() == View.INVISIBLE) {
                        btnScrollToTop.setVisibility(View.VISIBLE);
                    }

                    btnScrollToTop.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
                }
            });
        }
    }

    /**
     * The offset comes from the FAB menu's height, not the button's, and uses the same extra
     * amount as hideFabWithAnim.
     */
    private void hideScrollToTopWithAnim() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    btnScrollToTop.animate()
                            .translationY(
                                    floatingActionsMenu.getHeight() + DeviceUtils.getRealPixelsFromDp(getActivity(), 16))
                            .setInterpolator(new AccelerateInterpolator(2))
                            .start();

                }
            });
        }
    }

    /**
     * The loader is built here with the folder and tag from getMode; later changes to those fields
     * do not reach it. The host activity must implement IContentManager for search mode to work.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        notesListLoaderHelper = new NotesListLoaderHelper(getActivity(), currentFolder, currentTag, recyclerView);

        initToolbar();

        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }

        if (isInSearchMode()) {
            showSearchFragment();
        }

        // Hiding is delayed 500 ms because the offset depends on the menu height, which is 0
        // before the first layout.
        floatingActionsMenu.postDelayed(new Runnable() {
            @Override public void run() {
                hideScrollToTopWithAnim();
            }
        }, 500);
    }

    private boolean isInSearchMode() {
        return currMode == MODE.SEARCH_NOTES;
    }

    /**
     * Hides the FAB so it does not sit over the search content that the activity shows in front.
     */
    private void showSearchFragment() {
        floatingActionsMenu.setVisibility(View.INVISIBLE);
        ((IContentManager) getActivity()).setForegroundContent(SearchNotesFragment.newInstance());
    }

    /**
     * The three overloads feed the loader. The plain one reuses the stored cursor. The String one
     * excludes one note without changing the stored cursor. The Cursor one stores its argument
     * first, so later plain reloads reuse it.
     */
    private void updateList() {
        updateList(searchCursor);
    }

    private void updateList(String excludeNoteGlobalId) {
        notesListLoaderHelper.loadNotes(searchCursor, excludeNoteGlobalId);
    }

    private void updateList(Cursor searchCursor) {
        this.searchCursor = searchCursor;
        notesListLoaderHelper.loadNotes(searchCursor);
    }

    private void initToolbar() {
        toolbarMenuHelper.setToolbar(toolbar);
        toolbarMenuHelper.init();
    }

    /**
     * getActivity is checked because this is posted from the refresh gesture and can run after
     * detach.
     */
    private void makeSync() {
        if (getActivity() != null) {
            GlobalSyncManager.sync(getActivity());
        }
    }

    /**
     * EventBus calls onEvent methods on the posting thread, so the STARTED and UPLOAD_STARTED
     * branches move to the UI thread. UPLOAD_STARTED also records HEADER in App, so
     * showSyncCircleIfSyncRunning shows the spinner after a resume. FINISHED and FAILED reload the
     * list; UPLOAD_FINISHED only stops the spinner.
     */
    public void onEvent(HeaderSyncEvent e) {
        switch (e.getState()) {
        case STARTED:
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    swipeRefreshLayout.setRefreshing(true);
                });
            }

            break;

        case UPLOAD_STARTED:
            App.setRunningSyncType(App.SYNC_TYPES.HEADER);
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    swipeRefreshLayout.setRefreshing(true);
                });
            }
            break;

        case FINISHED:
            swipeRefreshLayout.setRefreshing(false);
            updateList();
            break;

        case FAILED:
            // The failure toast is shown only in tag mode; other modes just stop the spinner and
            // reload.
            if (currMode == MODE.TAG_NOTES) {
                Toast.makeText(getActivity(), getString(R.string.full_sync_failed), Toast.LENGTH_LONG).show();
            }

            swipeRefreshLayout.setRefreshing(false);
            updateList();

            break;

        case UPLOAD_FINISHED:
            swipeRefreshLayout.setRefreshing(false);
            break;

        default:
            break;
        }
    }

    /**
     * Drives only the spinner. Unlike the header failure, a full-sync failure shows a toast in
     * every mode, and no branch reloads the list.
     */
    public void onEvent(FullSyncEvent e) {
        switch (e.getState()) {
        case STARTED:
            swipeRefreshLayout.setRefreshing(true);
            break;

        case FINISHED:
            swipeRefreshLayout.setRefreshing(false);
            break;

        case FAILED:
            Toast.makeText(getActivity(), getString(R.string.full_sync_failed), Toast.LENGTH_LONG).show();

            swipeRefreshLayout.setRefreshing(false);
            break;

        default:
            break;
        }
    }

    /**
     * setControlsVisible tells the scroll listener what the controls are now showing, so its next
     * hide or show is correct. An open drawer keeps the toolbar visible and hides only the FAB.
     */
    public void onEvent(NavigationDrawerStateEvent e) {
        switch (e.getState()) {
        case CLOSED:
            hidingRecyclerScrollListener.setControlsVisible(true);
            showToolbarWithAnim();
            showFabWithAnim();
            break;

        case OPENED:
            showToolbarWithAnim();
            hidingRecyclerScrollListener.setControlsVisible(false);
            hideFabWithAnim();
            break;

        default:
            break;
        }
    }

    public void onEvent(UpdateNotesListEvent e) {
        updateList();
    }

    public void onEvent(UpdateNotesListByDataEvent e) {
        updateList(e.getNotesListCursor());
    }

    public void onEvent(UpdateNotesListWithoutNoteEvent e) {
        updateList(e.getNoteGlobalId());
    }

    /**
     * Search mode is skipped because its FAB is hidden, and a rebuilt menu would appear visible
     * again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (currMode != AllNotesListFragment.MODE.SEARCH_NOTES) {
            createFabMenu();
        }
    }

    /**
     * Returns true only when it collapsed an open FAB menu, which consumes the back press.
     * Otherwise the caller handles back as usual.
     */
    @Override
    public boolean onBackPressed() {
        boolean needHandle = false;

        if (floatingActionsMenu != null && floatingActionsMenu.isExpanded()) {
            floatingActionsMenu.collapse();
            needHandle = true;
        }

        return needHandle;
    }

    public void onEvent(CloseFABEvent e) {
        closeFABMenu();
    }

    private void closeFABMenu() {
        if (floatingActionsMenu != null && floatingActionsMenu.isExpanded()) {
            floatingActionsMenu.collapse();
        }
    }

    /**
     * Only the message text changes; the two empty states share this one frame.
     */
    private void showNoNotesFrame(String string) {
        ((TextView) llNoNotesFoundFrame.findViewById(R.id.text_no_notes_frame)).setText(string);

        llNoNotesFoundFrame.setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE rather than GONE keeps the frame's space in the layout.
     */
    private void hideNoNotesFrame() {
        if (llNoNotesFoundFrame.getVisibility() == View.VISIBLE) {
            llNoNotesFoundFrame.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Each case runs on the UI thread. Both empty states also clear the list, so no old rows show
     * under the message; they differ only in the text.
     */
    public void onEvent(NoNotesFrameStateEvent e) {
        switch (e.getState()) {
        case HIDE:
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideNoNotesFrame();
                    }
                });
            }

            break;

        case NO_SEARCH_NOTES:
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showNoNotesFrame(getActivity().getString(R.string.text_not_found));
                        cleanList();
                    }
                });
            }
            break;

        case NO_FOLDER_NOTES:
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showNoNotesFrame(getActivity().getString(R.string.text_no_notes_yet));
                        cleanList();
                    }
                });
            }
            break;

        default:
            break;
        }
    }

    private void cleanList() {
        notesListLoaderHelper.cleanList();
    }

    /**
     * A failed host lookup ends the sync attempt without a finish event here, so the spinner is
     * stopped directly.
     */
    public void onEvent(UnknownHostExceptionEvent e) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
            });
        }
    }

    /**
     * The max is set before the progress because ProgressBar clamps progress to the current max.
     * With an old max of 50, setting progress 80 first would give 50.
     */
    public void onEvent(FullSyncUpdateProgressEvent e) {
        switch (e.getState()) {
        case VISIBILITY:
            progressBar.setVisibility(e.getVisibility());
            progressBar.setMax(e.getMax());
            progressBar.setProgress(e.getCurrent());
            break;

        case UPDARE_PROGRESS:
            progressBar.setMax(e.getMax());
            progressBar.setProgress(e.getCurrent());
            break;

        default:
            break;
        }
    }

    /**
     * Runs after the list layout type changes. The adapter is swapped, and a new scroll listener
     * is attached so none of the old listener's scroll state remains. The FAB menu is rebuilt
     * outside search mode. 50 ms later the scroll-to-top button is slid away and made INVISIBLE,
     * so it starts hidden for the new list.
     */
    public void onEvent(AllNotesListTypeChangedEvent e) {
        notesListLoaderHelper.changeAdapter();
        initRecyclerScrollListener();
        recyclerView.setOnScrollListener(hidingRecyclerScrollListener);
        if (currMode != MODE.SEARCH_NOTES) {
            createFabMenu();
        }
        recyclerView.postDelayed(new Runnable() {
            @Override public void run() {
                hideScrollToTopWithAnim();
                btnScrollToTop.setVisibility(View.INVISIBLE);
            }
        }, 50);
    }
}
