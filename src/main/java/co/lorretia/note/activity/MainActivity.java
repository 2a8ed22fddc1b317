/*
 * Runs the main notes screen, with a content panel and a menu panel inside either a sliding pane
 * or a drawer, depending on the view the layout inflates. On a fresh create, onCreate shows the
 * tutorial, the what's-new dialog or the rate-us prompt, then loads the default content screen.
 * The menu fragment is added on every create if it is missing. Pane callbacks switch the bottom
 * panel's interactivity and tell the menu fragment the drawer state, while event-bus events track
 * the FAB menu and drawer expansion. Back presses close the FAB menu first, then the pane, then
 * fall to the base class and the double-press exit.
 */
package co.lorretia.note.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import co.lorretia.core.bus.Bus;
import co.lorretia.core.interaction.PanelExcludeScrollBehaviorInteractor;
import co.lorretia.core.ui.base.fragment.BaseFragment;
import co.lorretia.core.ui.view.SnackCompat;
import co.lorretia.core.utils.ThemeUtils;
import co.lorretia.nimbusnote.activities.base.PanelsActivity;
import co.lorretia.nimbusnote.dialogs.RateUsDialogManager;
import co.lorretia.nimbusnote.dialogs.WhatNewsDialog;
import co.lorretia.nimbusnote.fragment.notes.NotesFragment;
import co.lorretia.nimbusnote.utils.DefaultScreenManager;
import co.lorretia.note.app.App;
import co.lorretia.note.app.WorkSpaceManager;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.tables.FolderObj;
import co.lorretia.note.fragment.OpenFragmentManager;
import co.lorretia.note.fragment.folders.FoldersFragment;
import co.lorretia.note.fragment.menu.IMenuImpl;
import co.lorretia.note.fragment.menu.MenuFragment;
import co.lorretia.note.fragment.tags.TagsFragment;
import co.lorretia.note.utils.AppConf;
import co.lorretia.note.view.MyDrawerLayout;
import co.lorretia.note.view.MySlidingPaneLayout;
import co.lorretia.note.view.drawer_pane_layout.ISlidePaneLayout;
import co.lorretia.note.view.drawer_pane_layout.SlidePaneLayoutView;
import co.lorretia.note.view.drawer_pane_layout.impl.DrawerLayoutPanelViewImpl;
import co.lorretia.note.view.drawer_pane_layout.impl.SlidingLayoutPanelViewImpl;
import co.lorretia.note.view.fab.BasisChangedEvent;
import co.lorretia.note.view.fab.CollapseFabMenuEvent;
import co.lorretia.note.view.interfaces.IDrawerStateChange;
import co.lorretia.note.view.interfaces.MenuBottonPanelViewInteraction;
import co.lorretia.note.view.interfaces.MenuPanelInteraction;

import com.norneno.nimbussdk.net.NimbusSDK;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends PanelsActivity implements MenuPanelInteraction, ISlidePaneLayout,
        IDrawerStateChange, MenuBottonPanelViewInteraction, PanelExcludeScrollBehaviorInteractor {

    /**
     * Intent extra key for the flag that getStartIntent writes and onCreate reads back.
     */
    private static final String MODE_ARG = "mode_arg";

    /**
     * When true, loadDefaultContentFragment opens the default folder's notes instead of the
     * configured default screen.
     */
    private boolean isDefaultModeOpenFolder;

    /**
     * Mirrors the visibility sent with BasisChangedEvent, and onBackPressed uses up the press
     * while it is true.
     */
    private boolean isContextMenuOpened;

    /**
     * Time in ms of the last back press that showed the exit hint. Starting at 0 makes the first
     * press always show the hint.
     */
    private long lastTimeBackPressed = 0;

    /**
     * Stays null until initPaneLayoutView runs, which is why the drawer methods check it before
     * use.
     */
    private SlidePaneLayoutView paneLayoutView;

    public static Intent getStartIntent(Context context, boolean isNeedToOpenFolder) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(MODE_ARG, isNeedToOpenFolder);
        return intent;
    }

    @Override
    public FragmentActivity getActivity() {
        return this;
    }

    @Override
    public int getAdditionalToolbar2ResId() {
        return com.bvblogic.nimbusnote.R.id.toolbar4;
    }

    @Override
    public int getAdditionalToolbar1ResId() {
        return com.bvblogic.nimbusnote.R.id.toolbar3;
    }

    @Override
    public int getFramePanel1ResId() {
        return com.bvblogic.nimbusnote.R.id.fl_panel_1;
    }

    @Override
    public int getFramePanel2ResId() {
        return com.bvblogic.nimbusnote.R.id.fl_panel_2;
    }

    @Override
    public void initUI() {
        initPaneLayoutView();
    }

    @Override
    public int getLayoutResId() {
        return com.bvblogic.nimbusnote.R.layout.v4_activity_main;
    }

    @Override
    public int getOuterPanel1LayoutResId() {
        return com.bvblogic.nimbusnote.R.id.ll_panel_1;
    }

    @Override
    public int getOuterPanel2LayoutResId() {
        return com.bvblogic.nimbusnote.R.id.ll_panel_2;
    }

    @Override
    public int getToolbar1ResId() {
        return com.selvotro.cropper.R.id.toolbar1;
    }

    @Override
    public int getToolbar2ResId() {
        return com.bvblogic.nimbusnote.R.id.toolbar2;
    }

    @Override
    public int getToolbarContainerResId() {
        return com.selvotro.cropper.R.id.toolbar_container;
    }

    @Override
    public int getToolbarShadowResId() {
        return com.bvblogic.nimbusnote.R.id.fl_shadow;
    }

    @Override
    public void onBackPressedNotHandled() {
        closeAppAction();
    }

    @Override
    protected boolean isTranslucentActivity() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        App.setIsActivityStart(this, true);
        if (!NimbusSDK.getAccountManager().isOfflineAccount()) {
            WorkSpaceManager.disableOffLineAccount();
        }
        super.onCreate(savedInstanceState);

        // Extras are null when the activity is started without getStartIntent, and the flag then
        // stays false.
        if (getIntent().getExtras() != null) {
            isDefaultModeOpenFolder = getIntent().getExtras().getBoolean(MODE_ARG, false);
        }
        // Runs only on a fresh create, so recreating the activity neither shows the prompts again
        // nor replaces the restored content panel.
        if (savedInstanceState == null) {
            if (!isNimbusNoteTutorialShowed()) {
                // The tutorial path also marks what's-new as shown, so a user who has just seen
                // the tutorial does not get that dialog on a later launch.
                AppConf.get().setWhatNewsWorkspaceShowed(true);
                showTutorial();
            } else if (!isWorkSpaceNewShowed()) {
                // Marked before the dialog shows, so it appears once even if it is dismissed
                // without a choice.
                AppConf.get().setWhatNewsWorkspaceShowed(true);
                WhatNewsDialog dialog = new WhatNewsDialog();
                dialog.showAllowingStateLoss(getActivity().getFragmentManager(), "WhatNewsDialog",
                        new WhatNewsDialog.WhatNewsDialogListener() {
                            @Override
                            public void onChoiceCreateWorkSpace() {
                                // Each choice first asks asynchronously whether it is allowed and
                                // opens the screen only on true. The callback must return a value,
                                // so it returns null.
                                WorkSpaceManager.canAddNewWorkSpace(isAllowed -> {
                                    if (isAllowed) {
                                        OpenFragmentManager.openAddWorkSpace(MainActivity.this.getActivity());
                                    }
                                    return null;
                                });
                            }

                            @Override
                            public void onChoiceInviteMembers() {
                                WorkSpaceManager.canInviteMembers(isAllowed -> {
                                    if (isAllowed) {
                                        OpenFragmentManager.openInvitationFragment(MainActivity.this);
                                    }
                                    return null;
                                });
                            }
                        });
            } else {
                // Reached only when neither the tutorial nor the what's-new dialog is due, so at
                // most one of the three prompts shows per launch.
                RateUsDialogManager.Companion.tryToShow(this);
            }
            // The content panel loads whichever prompt was shown.
            loadDefaultContentFragment();
        }

        // Outside the fresh-create check, because loadMenuFragment finds an existing menu by tag
        // and only adds one when none is there.
        loadMenuFragment();
    }

    private boolean isNimbusNoteTutorialShowed() {
        return AppConf.get().isNimbusNoteTutorialShowed();
    }

    private boolean isWorkSpaceNewShowed() {
        return AppConf.get().isWhatNewsWorkspaceShowed();
    }

    private void showTutorial() {
        OpenFragmentManager.openTutorial(this);
    }

    /**
     * Only fills an empty panel one. Any path that leaves fragment null falls back to all notes,
     * for example a default screen info of (2, uid) whose folder no longer exists, or an id
     * outside 1 to 4.
     */
    private void loadDefaultContentFragment() {
        if (getPanel1() == null) {
            BaseFragment fragment = null;
            if (isDefaultModeOpenFolder) {
                fragment = NotesFragment
                        .newAllNotesModeWithFolderInstance(DaoProvider.getFolderObjDao().getDefaultFolder());
            } else {
                DefaultScreenManager screenManager = new DefaultScreenManager();
                // 1 - folders, 2 - single folder, 3 - tags, 4 - favorites
                switch (screenManager.getDefaultScreenInfo().component1()) {
                    // The favorites screen shows only if the favorites bar setting is on, and all
                    // notes otherwise.
                    case 4:
                        if (AppConf.get().isNeedToShowNotesFavoritesBar()) {
                            fragment = NotesFragment.newFavoritesNotesModeInstance();
                        } else {
                            fragment = NotesFragment.newAllNotesModeInstance();
                        }
                        break;
                    case 1:
                        fragment = new FoldersFragment();
                        break;
                    case 3:
                        fragment = new TagsFragment();
                        break;
                    case 2:
                        String folderUid = screenManager.getDefaultScreenInfo().component2();
                        FolderObj folderObj = DaoProvider.getFolderObjDao().getUserModel(folderUid);
                        if (folderObj != null) {
                            fragment = NotesFragment.newAllNotesModeWithFolderInstance(folderUid);
                        } else {
                            fragment = null;
                        }

                        break;
                }
            }

            if (fragment == null) {
                fragment = NotesFragment.newAllNotesModeInstance();
            }
            setPanel1(fragment);
        }
    }

    /**
     * Finds the menu fragment by the PANEL tag and asks it for its bottom panel. It returns null
     * while no menu fragment exists.
     */
    @Override
    public View getBottomPanelView() {
        Fragment fragment = getSupportFragmentManager()
                .findFragmentByTag(MENU_TAG.PANEL.name());
        if (fragment != null) {
            return ((MenuBottonPanelViewInteraction)fragment).getBottomPanelView();
        }
        return null;
    }

    private void loadMenuFragment() {
        if (getMenuPanel() == null) {
            setMenuPanel(MenuFragment.newInstance());
        }
    }

    /**
     * The kind of pane is chosen by the runtime type of sliding_layout. A MySlidingPaneLayout gets
     * a transparent fade and a shadow that matches the theme, and any other view is cast to
     * MyDrawerLayout along with fl_drawer_container.
     */
    public void initPaneLayoutView() {
        View view = findViewById(com.bvblogic.nimbusnote.R.id.sliding_layout);
        if (view instanceof MySlidingPaneLayout) {
            MySlidingPaneLayout paneLayout = (MySlidingPaneLayout)view;
            paneLayout.setSliderFadeColor(getResources().getColor(com.selvotro.cropper.R.color.transparent));
            paneLayout.setShadowResource(
                    ThemeUtils.isDarkTheme() ?
                            com.selvotro.cropper.R.drawable.toolbar_dropshadow_r_t_l_dark :
                            com.selvotro.cropper.R.drawable.toolbar_dropshadow_r_t_l_light
            );
            paneLayoutView = new SlidingLayoutPanelViewImpl(paneLayout, this);
        } else {
            View fragmentContainer = findViewById(com.bvblogic.nimbusnote.R.id.fl_drawer_container);
            paneLayoutView = new DrawerLayoutPanelViewImpl((MyDrawerLayout) view, fragmentContainer, this);
        }
    }

    /**
     * The bottom panel fades as the pane opens, with alpha set to 1 minus the offset, so an offset
     * of 0.25 gives 0.75. A duration of 0 applies it at once.
     */
    @Override
    public void onPaneSlide(float slideOffset) {
        View bottomPanelView = getBottomPanelView();
        if (bottomPanelView != null) {
            bottomPanelView.animate().alpha((1.0f - slideOffset)).setDuration(0);
        }
    }

    @Override
    public void setPanel1(Fragment panel1) {
        // The excluded scroll view is cleared before the swap, so a view from the replaced
        // fragment does not stay excluded. The new content can set its own through
        // setExcludedViewForScrollBehavior.
        if (paneLayoutView != null) {
            paneLayoutView.setExcludeViewScroll(null);
        }
        super.setPanel1(panel1);
    }


    /**
     * A collapsed pane makes the bottom panel clickable and focusable again and tells the menu the
     * drawer is closed. onPaneExpanded does the reverse.
     */
    @Override
    public void onPaneCollapsed() {
        if (getBottomPanelView() != null) {
            getBottomPanelView().setClickable(true);
            getBottomPanelView().setFocusableInTouchMode(true);
            getBottomPanelView().setFocusable(true);
        }

        Fragment menuFragment = getMenuPanel();
        if (menuFragment != null && menuFragment instanceof IMenuImpl) {
            IMenuImpl menuImpl = (IMenuImpl) menuFragment;
            menuImpl.onDrawer(false);
        }
    }

    @Override
    public void onPaneExpanded() {
        if (getBottomPanelView() != null) {
            getBottomPanelView().setClickable(false);
            getBottomPanelView().setFocusableInTouchMode(false);
            getBottomPanelView().setFocusable(false);
        }

        Fragment menuFragment = getMenuPanel();
        if (menuFragment != null && menuFragment instanceof IMenuImpl) {
            IMenuImpl menuImpl = (IMenuImpl) menuFragment;
            menuImpl.onDrawer(true);
        }
    }

    /**
     * The toggle is posted to the layout's queue, so isOpen is read when the runnable runs rather
     * than at call time.
     */
    @Override
    public void changeDrawerLayoutState() {
        if (paneLayoutView != null) {
            paneLayoutView.getLayout().post(() -> {
                if (paneLayoutView.isOpen()) {
                    paneLayoutView.collapse();
                } else {
                    paneLayoutView.expand();
                }
            });
        }
    }

    @Override
    public void collapseDrawer() {
        if (paneLayoutView != null) {
            paneLayoutView.getLayout().post(() -> {
                if (paneLayoutView.isOpen()) {
                    paneLayoutView.collapse();
                }
            });
        }
    }

    @Override
    public boolean isDrawerOpen() {
        return paneLayoutView != null && paneLayoutView.isOpen();
    }

    /**
     * The open check happens at call time, while the toggle itself runs later on the layout's
     * queue.
     */
    @Override
    public void openIfClosed() {
        if (!isDrawerOpen()) {
            changeDrawerLayoutState();
        }
    }

    /**
     * The fragment replaces menu_container under the PANEL tag, which getMenuPanel and
     * getBottomPanelView look up. commitAllowingStateLoss lets this run after state is saved. A
     * failing transaction is printed and swallowed, leaving the menu unchanged.
     */
    @Override
    public void setMenuPanel(Fragment menuPanel) {
        try {
            getSupportFragmentManager().beginTransaction()
                .replace(com.bvblogic.nimbusnote.R.id.menu_container, menuPanel, MenuPanelInteraction.MENU_TAG.PANEL.name())
                    .commitAllowingStateLoss();
        } catch(IllegalArgumentException | IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Fragment getMenuPanel() {
        return getSupportFragmentManager().findFragmentByTag(MENU_TAG.PANEL.name());
    }

    @Override
    public void onBackPressed() {
        // An open FAB menu is collapsed, and that press does nothing else.
        if (isContextMenuOpened) {
            Bus.post(new CollapseFabMenuEvent());
            return;
        }
        // With no FAB menu open, an open pane takes the press. Only otherwise does the base class
        // handle it, and it may call onBackPressedNotHandled.
        if (paneLayoutView != null && paneLayoutView.isOpen()) {
            paneLayoutView.collapse();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Two presses within 2000 ms exit. A press at 10000 ms shows the hint and stores that time.
     * One at 11500 ms, 1500 ms later, finishes the activity, while one at 12500 ms, 2500 ms later,
     * shows the hint again and resets the time.
     */
    private void closeAppAction() {
        if (System.currentTimeMillis() - lastTimeBackPressed <= 2000) {
            App.setFirstAppStartedAfterClose(false); // close app
            finish();
        } else {
            lastTimeBackPressed = System.currentTimeMillis();
            SnackCompat.getInstance(this, com.selvotro.cropper.R.string.text_press_again_for_exit_explorer_activity).show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final BasisChangedEvent event) {
        isContextMenuOpened = event.isVisible();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final IDrawerStateChange.Event event) {
        // Only on non-tablets, an expanded drawer forces the toolbars visible.
        if (event.getState() == IDrawerStateChange.Event.STATE.EXPANDED && !isTablet()) {
            forceShowToolbars();
        }
    }

    @Override
    public void setExcludedViewForScrollBehavior(View view) {
        paneLayoutView.setExcludeViewScroll(view);
    }

    /**
     * Announces the new workspace, switches to the id passed in the "workspaceId" extra and sets
     * NotesFragment's static after-add flag. It also notifies the current notes fragment if one is
     * added in panel one.
     */
    private void proceedWorkSpaceAdding(Intent data) {

        showSnackBar(getString(com.selvotro.cropper.R.string.workspace_was_successfully_created));
        WorkSpaceManager.changeWorkSpace(true,
                data.getStringExtra("workspaceId"));
        NotesFragment.isAfterWorkSpaceAdd = true;

        Fragment panel1 = getPanel1();
        if (panel1 != null && panel1.isAdded() && panel1 instanceof NotesFragment) {
            ((NotesFragment) panel1).onWorkSpaceAdded();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for ADD_WORKSPACE_CODE is handled, and any other result goes to
        // the base class alone.
        if (resultCode == Activity.RESULT_OK && requestCode == OpenFragmentManager.ADD_WORKSPACE_CODE) {
            proceedWorkSpaceAdding(data);
        }
    }

}
