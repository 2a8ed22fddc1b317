/*
 * Hosts the main two-panel screen. onCreate reads the folder-open mode from the start intent and,
 * on a fresh launch, opens the tutorial if it has not been shown yet. onStart fills panel 1 with a
 * content fragment chosen from that mode or from the stored default screen, and fills the menu
 * container with a MenuFragment, but only when each slot is empty. initUI wraps the pane layout as
 * either a sliding pane or a drawer, and the slide callbacks and drawer interaction methods all
 * act through that wrapper. Back presses first collapse the FAB menu, then the open pane, then go
 * to the base class; onBackPressedNotHandled leads to the two-press exit.
 */
package com.taldevo.nimbusnote.material.v4.ui.activities;

import ablack13.blackhole_core.bus.Bus;
import ablack13.blackhole_core.utils.Logger;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.MyDrawerLayout;
import android.support.v4.widget.MySlidingPaneLayout;
import android.view.View;
import android.widget.Toast;

import co.lorretia.nimbusnote.fragment.notes.NotesFragment;
import co.lorretia.nimbusnote.utils.DefaultScreenManager;

import com.bvblogic.nimbusnote.R;
import com.getbase.floatingactionbutton.BasisChangedEvent;
import com.getbase.floatingactionbutton.CollapseFabMenuEvent;
import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.material.v3.utils.ThemeUtils;
import com.taldevo.nimbusnote.material.v4.callbacks.interactions.PanelExcludeScrollBehaviorInteractor;
import com.taldevo.nimbusnote.material.v4.db.dao.DaoProvider;
import com.taldevo.nimbusnote.material.v4.db.dao.FolderObjDao;
import com.taldevo.nimbusnote.material.v4.db.tables.FolderObj;
import com.taldevo.nimbusnote.material.v4.interactions.DrawerStateChangeInteraction;
import com.taldevo.nimbusnote.material.v4.interactions.MenuBottonPanelViewInteraction;
import com.taldevo.nimbusnote.material.v4.interactions.MenuPanelInteraction;
import com.taldevo.nimbusnote.material.v4.ui.fragments.folders.FoldersFragment;
import com.taldevo.nimbusnote.material.v4.ui.fragments.manager.OpenFragmentManager;
import com.taldevo.nimbusnote.material.v4.ui.fragments.menu.MenuFragment;
import com.taldevo.nimbusnote.material.v4.ui.fragments.tags.TagsFragment;
import com.taldevo.nimbusnote.material.v4.ui.views.drawer_pane_layout.SlidePaneLayoutContract;
import com.taldevo.nimbusnote.material.v4.ui.views.drawer_pane_layout.SlidePaneLayoutView;
import com.taldevo.nimbusnote.material.v4.ui.views.drawer_pane_layout.impl.DrawerLayoutPanelViewImpl;
import com.taldevo.nimbusnote.material.v4.ui.views.drawer_pane_layout.impl.SlidingLayoutPanelViewImpl;
import com.taldevo.nimbusnote.utils.AppConf;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the menu, pane, drawer-state, bottom-panel and scroll-exclusion interfaces, so
 * fragments and the pane wrapper can call back into this activity.
 */
public class MainActivity extends BasePanelActivity
        implements MenuPanelInteraction, SlidePaneLayoutContract, DrawerStateChangeInteraction, MenuBottonPanelViewInteraction, PanelExcludeScrollBehaviorInteractor {

    //Target Resources
    private View fabBasisView;

    //Args
    private boolean isDefaultModeOpenFolder;

    //Holders
    private SlidePaneLayoutView paneLayoutView;
    /**
     * Wall-clock milliseconds of the last back press that showed the exit toast. It starts at 0,
     * so the first press always falls outside the 2000 ms window.
     */
    private long lastTimeBackPressed;


    private static final String MODE_ARG = "mode_arg";

    /**
     * isDefaultFolderOpenMode travels under MODE_ARG and is read back in onCreate.
     */
    public static Intent getStartIntent(Context context, boolean isDefaultFolderOpenMode) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(MODE_ARG, isDefaultFolderOpenMode);
        return intent;
    }

    @Override
    protected boolean isTranslucentActivity() {
        return false;
    }

    @Override
    void initUI() {
        // Looked up once; the BasisChangedEvent handler and onBackPressed both allow it to be
        // null.
        fabBasisView = findViewById(R.id.view_basis);
        initPaneLayoutView();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.v4_activity_main;
    }

    @Override
    public int getOuterPanel1LayoutResId() {
        return R.id.ll_panel_1;
    }

    @Override
    public int getOuterPanel2LayoutResId() {
        return R.id.ll_panel_2;
    }

    @Override
    public int getFramePanel1ResId() {
        return R.id.fl_panel_1;
    }

    @Override
    public int getFramePanel2ResId() {
        return R.id.fl_panel_2;
    }

    @Override
    public int getToolbar1ResId() {
        return R.id.toolbar1;
    }

    @Override
    public int getToolbar2ResId() {
        return R.id.toolbar2;
    }

    @Override
    public int getAdditionalToolbar1ResId() {
        return R.id.toolbar3;
    }

    @Override
    public int getAdditionalToolbar2ResId() {
        return R.id.toolbar4;
    }

    @Override
    public int getToolbarContainerResId() {
        return R.id.toolbar_container;
    }

    /**
     * Back presses the base class did not consume go to the double-press exit in closeAppAction.
     */
    @Override
    public void onBackPressedNotHandled() {
        closeAppAction();
    }

    @Override
    public int getToolbarShadowResId() {
        return R.id.fl_shadow;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getExtras() != null) {
            isDefaultModeOpenFolder = getIntent().getExtras().getBoolean(MODE_ARG, false);
        }
        // Runs only on a fresh start, so recreating the activity, for example after rotation, does
        // not open the tutorial again.
        if (savedInstanceState == null) {
            if (!isNimnusNoteTutorialShowed()) {
                showTutorial();
            }
        }
    }

    private boolean isNimnusNoteTutorialShowed() {
        return AppConf.get().isNimbusNoteTutorialShowed();
    }


    private void showTutorial() {
        OpenFragmentManager.openTutorial(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Both loaders add a fragment only when their slot is empty, so running them on every
        // onStart does not replace content that is already shown.
        loadDefaultContentFragment();
        loadMenuFragment();
    }

    private void loadDefaultContentFragment() {
        // A fragment that was restored or set earlier is kept; only an empty panel 1 is filled.
        if (getPanel1() == null) {
            Fragment panel1Fragment = null;
            if (isDefaultModeOpenFolder) {
                FolderObjDao folderObjDao = DaoProvider.getFolderObjDao();
                // Folder mode opens the notes of the default folder, whatever default screen is
                // stored.
                panel1Fragment = NotesFragment.newAllNotesModeWithFolderInstance(folderObjDao.getDefaultFolder());
            } else {
                DefaultScreenManager screenManager = new DefaultScreenManager();
                // component1() is the kind of screen and component2() is the folder guid used by
                // case 2. Any value outside 1 to 4 goes to the all-notes default.
                switch (screenManager.getDefaultScreenInfo().component1()) {
                    // folders
                    case 1:
                        panel1Fragment = FoldersFragment.newInstance();
                        break;
                    // exact folder
                    case 2:
                        String folderGuid = screenManager.getDefaultScreenInfo().component2();
                        // If the stored guid no longer matches a folder, panel1Fragment stays null
                        // and the fallback below opens all notes.
                        FolderObj exactFolder = DaoProvider.getFolderObjDao().get(folderGuid);
                        if (exactFolder != null) {
                            panel1Fragment = NotesFragment.newAllNotesModeWithFolderInstance(folderGuid);
                        }
                        break;
                    // tags
                    case 3:
                        panel1Fragment = TagsFragment.newInstance();
                        break;
                    // favorite notes
                    case 4:
                        // The favorites list is shown only while the favorites bar setting is on;
                        // otherwise all notes are shown.
                        if(AppConf.get().isNeedToShowNotesFavoritesBar()){
                            panel1Fragment = NotesFragment.newFavoritesNotesModeInstance();
                        }else{
                            panel1Fragment = NotesFragment.newAllNotesModeInstance();
                        }
                        break;
                    default:
                        panel1Fragment = NotesFragment.newAllNotesModeInstance();
                        break;
                }
            }
            // Covers the case-2 miss, so panel 1 is never left without content.
            if (panel1Fragment == null) {
                panel1Fragment = NotesFragment.newAllNotesModeInstance();
            }
            // Goes through this class's setPanel1 override, which clears the pane's scroll
            // exclusion before the base class sets the fragment.
            setPanel1(panel1Fragment);
        }
    }

    private void loadMenuFragment() {
        if (getMenuPanel() == null) {
            setMenuPanel(MenuFragment.newInstance());
        }
    }

    public void initPaneLayoutView() {
        View paneLayout = findViewById(R.id.sliding_layout);
        // The view under this id is either a MySlidingPaneLayout or is cast to MyDrawerLayout; the
        // wrapper chosen here backs every pane and drawer call below.
        if (paneLayout instanceof MySlidingPaneLayout) {
            ((MySlidingPaneLayout) paneLayout).setSliderFadeColor(getResources().getColor(R.color.transparent));
            ((MySlidingPaneLayout) paneLayout).
                    setShadowResource(ThemeUtils.isDarkTheme() ? R.drawable.toolbar_dropshadow_r_t_l_dark : R.drawable.toolbar_dropshadow_r_t_l_light);
            // The activity is passed in, and it implements SlidePaneLayoutContract through the
            // onPane* methods below.
            paneLayoutView = new SlidingLayoutPanelViewImpl((MySlidingPaneLayout) paneLayout, this);
        } else {
            View drawer = findViewById(R.id.fl_drawer_container);
            paneLayoutView = new DrawerLayoutPanelViewImpl((MyDrawerLayout) paneLayout, drawer, this);
        }
    }

    @Override
    public void onPaneSlide(float v) {
        // Fades the menu's bottom panel as the pane opens. Offset 0 gives alpha 1, 0.25 gives
        // 0.75, and 1 gives 0. A zero duration applies the change at once.
        if (getBottomPanelView() != null) {
            getBottomPanelView().animate().alpha(1 - v).setDuration(0);
        }
    }

    @Override
    public void setPanel1(Fragment fragment) {
        if (paneLayoutView != null) {
            // Removes any view excluded from the pane's scroll handling, so an exclusion set for
            // the previous panel-1 content does not carry over to the new fragment.
            paneLayoutView.setExcludeViewScroll(null);
        }
        super.setPanel1(fragment);
    }

    @Override
    public void onPaneCollapsed() {
        // Makes the bottom panel interactive again once the pane is collapsed; onPaneExpanded
        // clears these same three flags.
        if (getBottomPanelView() != null) {
            getBottomPanelView().setClickable(true);
            getBottomPanelView().setFocusableInTouchMode(true);
            getBottomPanelView().setFocusable(true);
        }
        Logger.d("onPaneCollapsed", "onPaneCollapsed 1");
    }

    @Override
    public void onPaneExpanded() {
        // While expanded, the bottom panel is faded out by onPaneSlide, and these flags stop it
        // from taking clicks or focus.
        if (getBottomPanelView() != null) {
            getBottomPanelView().setClickable(false);
            getBottomPanelView().setFocusableInTouchMode(false);
            getBottomPanelView().setFocusable(false);
        }
        Logger.d("onPaneExpanded", "onPaneExpanded 1");
    }

    @Override
    public View getBottomPanelView() {
        // Finds the fragment that setMenuPanel tagged MENU_TAG.PANEL and casts it to
        // MenuBottonPanelViewInteraction. Returns null before the menu is added.
        MenuBottonPanelViewInteraction menuPanel = (MenuBottonPanelViewInteraction)
                getSupportFragmentManager().findFragmentByTag(MenuPanelInteraction.MENU_TAG.PANEL.name());
        return menuPanel != null ? menuPanel.getBottomPanelView() : null;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void changeDrawerLayoutState() {
        if (paneLayoutView != null) {
            // Posted to the layout's message queue, so the open check and the toggle run later
            // rather than inside the caller.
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
            // Unlike changeDrawerLayoutState, this only ever closes the pane; an already closed
            // pane is left as it is.
            paneLayoutView.getLayout().post(() -> {
                if (paneLayoutView.isOpen()) {
                    paneLayoutView.collapse();
                }
            });
        }
    }

    @Override
    public boolean isDrawerOpen() {
        // Returns false until initPaneLayoutView has set the wrapper.
        return paneLayoutView != null && paneLayoutView.isOpen();
    }

    @Override
    public void setMenuPanel(Fragment fragment) {
        try {
            // The tag lets getMenuPanel and getBottomPanelView find the menu fragment.
            // commitAllowingStateLoss lets this run after state is saved. Transaction exceptions
            // are printed and otherwise ignored, which leaves the previous menu in place.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.menu_container, fragment, MenuPanelInteraction.MENU_TAG.PANEL.name())
                    .commitAllowingStateLoss();
        } catch (IllegalArgumentException | IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Fragment getMenuPanel() {
        return getSupportFragmentManager().findFragmentByTag(MenuPanelInteraction.MENU_TAG.PANEL.name());
    }

    @Override
    public void onBackPressed() {
        // Back is handled in order: a visible basis overlay means the FAB menu is expanded, so it
        // is collapsed through the bus; otherwise an open pane is collapsed; only then does the
        // base class handle the press.
        if (fabBasisView != null && fabBasisView.getVisibility() == View.VISIBLE) {
            Bus.post(new CollapseFabMenuEvent());
            return;
        } else {
            if (paneLayoutView.isOpen()) {
                paneLayoutView.collapse();
                return;
            }
        }
        super.onBackPressed();
    }


    /**
     * Closes APP flow:
     * 1. Show Toast "Press again for Exit" and save system time
     * 2. On Back Pressed checks for this save time and exits
     */
    private void closeAppAction() {
        // Two presses within 2000 ms exit. For example, a press at t=10000 followed by one at
        // t=11500 gives 1500, which is within 2000, so the activity finishes; a second press at
        // t=12500 gives 2500 and only restarts the window.
        if ((System.currentTimeMillis() - lastTimeBackPressed) <= 2000L) {
            App.setFirstAppStartedAfterClose(false);
            finish();
        } else {
            lastTimeBackPressed = System.currentTimeMillis();
            Toast.makeText(this, getString(R.string.text_press_again_for_exit_explorer_activity), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Delivered on the main thread, so runOnUiThread runs the block directly. Each event attaches
     * the click listener again, so tapping the visible overlay collapses the FAB menu just as back
     * does. The hidden state is INVISIBLE, and onBackPressed treats it as not expanded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BasisChangedEvent event) {
        Logger.d("BasisChangedEvent", "BasisChangedEvent event::" + event.isVisible());
        if (fabBasisView != null) {
            runOnUiThread(() -> {
                fabBasisView.setOnClickListener(v -> Bus.post(new CollapseFabMenuEvent()));
                if (event.isVisible()) {
                    fabBasisView.setVisibility(View.VISIBLE);
                } else {
                    fabBasisView.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DrawerStateChangeInteraction.Event event) {
        // Toolbars are forced back into view only when the drawer expands and isTablet() returns
        // false.
        if (event.getState() == Event.STATE.EXPANDED && !isTablet()) {
            forceShowToolbars();
        }
    }

    @Override
    public void setExcludedViewForScrollBehavior(View view) {
        // Hands the view to the pane wrapper so it is excluded from its scroll behaviour; every
        // setPanel1 clears it again.
        paneLayoutView.setExcludeViewScroll(view);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
