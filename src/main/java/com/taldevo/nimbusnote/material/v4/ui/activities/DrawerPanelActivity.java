/*
 * Translucent activity that hosts one fragment, named by class in the start intent, inside a
 * drawer at the end edge. getStartIntent packs the fragment class name, an optional MODE and a
 * toolbar flag into extras. onCreate must read them before setContentView, because the mode picks
 * between the panel layout and the fullscreen layout. The fragment is placed under the tag
 * "panel1" and the drawer is then opened, while a delayed step sets the drawer lock mode from the
 * mode and screen size. Back presses go first to the fragment, then close the drawer; closing the
 * drawer calls onBackPressed again, which falls through to super.
 */
package com.taldevo.nimbusnote.material.v4.ui.activities;

import ablack13.blackhole_core.interaction.OnBackPressedInteraction;
import ablack13.blackhole_core.ui.BlackHoleV2_Fragment;
import ablack13.blackhole_core.utils.DeviceUtils;
import ablack13.blackhole_core.utils.Logger;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

import co.lorretia.nimbusnote.activities.OnePanelActivity;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.core.NimbusActivity;
import com.taldevo.nimbusnote.material.v4.callbacks.interactions.PanelExcludeScrollBehaviorInteractor;
import com.taldevo.nimbusnote.material.v4.callbacks.interactions.SetFragmentInteraction;
import com.taldevo.nimbusnote.material.v4.callbacks.interactions.ToolbarInteraction;
import com.taldevo.nimbusnote.material.v4.callbacks.interactions.ToolbarShadowInteraction;
import com.taldevo.nimbusnote.material.v4.interactions.ActualToolbarsInteraction;
import com.taldevo.nimbusnote.material.v4.interactions.OneToolbarInteraction;
import com.taldevo.nimbusnote.material.v4.rx.RxPanelHelper;
import com.taldevo.nimbusnote.material.v4.ui.views.ToolbarLayoutView;
import com.taldevo.nimbusnote.material.v4.views.deprecated_nimbus_pane_layout.Deprecated_NoTransparentScrimTabletPortPaneBehavior;
import com.taldevo.nimbusnote.material.v4.views.drawer_panel.DrawerPaneLayout;
import com.taldevo.nimbusnote.material.v4.views.drawer_panel.DrawerPaneLayoutApi;

import java.io.Serializable;

public class DrawerPanelActivity extends NimbusActivity implements ToolbarInteraction, ToolbarShadowInteraction,
        PanelExcludeScrollBehaviorInteractor, SetFragmentInteraction
        , OneToolbarInteraction
        , DrawerPaneLayoutApi.Viewer, ActualToolbarsInteraction {

    /**
     * Extra key for the fully qualified fragment class name, later passed to Fragment.instantiate.
     */
    public static final String FRAGMENT_CLASS_NAME_ARG = "fragment_class_name_arg";
    /**
     * Extra key holding a MODE constant's name as a String; when extras exist but this is absent,
     * currMode becomes PANEL.
     */
    public static final String FRAGMENT_MODE = "fragment_mode";

    /**
     * Key read by isNeedToolbar; a missing value means the toolbar stays visible.
     */
    public static final String NEED_TOOLBAR_ARG = "need_toolbar_arg";

    private DrawerPaneLayout nimbusPaneLayout;
    private View flTransparentContainer;
    /**
     * Set only in getFragmentArgsFromIntent, and left null when the intent carries no extras.
     */
    private MODE currMode;

    /**
     * Convenience overload that always asks for the toolbar to be shown.
     */
    public
    @NonNull
    static Intent getStartIntent(@NonNull Context context, @NonNull Class fragmentClass, @Nullable MODE mode) {
        return getStartIntent(context, fragmentClass, mode, true);
    }

    public
    @NonNull
    static Intent getStartIntent(@NonNull Context context,
                                 @NonNull Class fragmentClass,
                                 @Nullable MODE mode,
                                 boolean isNeedToolbar
    ) {
        Intent intent = new Intent(context, DrawerPanelActivity.class);
        intent.putExtra(DrawerPanelActivity.FRAGMENT_CLASS_NAME_ARG, fragmentClass.getName());
        // A null mode is stored as a null string, which getFragmentArgsFromIntent turns into
        // PANEL.
        intent.putExtra(FRAGMENT_MODE, mode != null ? mode.name() : null);
        intent.putExtra(OnePanelActivity.Companion.getNEED_TOOLBAR_ARG(), isNeedToolbar);
        return intent;
    }

    @Override
    protected boolean isTranslucentActivity() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView: this call sets currMode, which getLayoutId reads.
        Fragment fragment = getFragmentArgsFromIntent();

        setContentView(getLayoutId());
        // initUI must come before setFragmentInPanel and the delayed block, since both use
        // nimbusPaneLayout or flTransparentContainer.
        initUI();

        // Without a class name extra the panel stays empty and the automatic drawer opening is
        // skipped.
        if (fragment != null) { setFragmentInPanel(fragment); }

        // After one second, fullscreen mode and small screens lock the drawer open; only a large
        // screen outside fullscreen mode leaves it unlocked. A null currMode also takes the
        // screen-size branch.
        flTransparentContainer.postDelayed(() -> {
            if (currMode == MODE.FULLSCREEN) {
                nimbusPaneLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
            }
            else {
                if (DeviceUtils.isLargeScreen(this)) {
                    nimbusPaneLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                }
                else {
                    nimbusPaneLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
                }
            }
        }, 1000);

        if( ! isNeedToolbar()) {
            getToolbarsContainer().setVisibility(View.GONE);
        }
    }

    private boolean isNeedToolbar() {
        return getIntent().getBooleanExtra(DrawerPanelActivity.NEED_TOOLBAR_ARG, true);
    }

    /**
     * Example: PANEL gives v4_activity_drawer_panel, while FULLSCREEN and a null currMode both
     * give v4_activity_drawer_fullscreen.
     */
    private int getLayoutId() {
        int layout;
        if (currMode == MODE.PANEL) {
            layout = R.layout.v4_activity_drawer_panel;
        }
        else {
            layout = R.layout.v4_activity_drawer_fullscreen;
        }
        return layout;
    }

    private void initUI() {
        flTransparentContainer = findViewById(R.id.fl_transparent_container);
        nimbusPaneLayout = findViewById(R.id.drawer_layout);
        initListeners();
    }

    /**
     * All three drawer helpers pass Gravity.END, so they open, close and query the same drawer.
     */
    private void openDrawer() {
        nimbusPaneLayout.openDrawer(Gravity.END/*END*/);
    }

    private void closeDrawer() {
        nimbusPaneLayout.closeDrawer(Gravity.END/*END*/);
    }

    private boolean isDrawerOpened() {
        return nimbusPaneLayout.isDrawerOpen(Gravity.END/*END*/);
    }

    private void initListeners() {
        // A tap on the transparent area outside the drawer acts like the back key, so the hosted
        // fragment still handles it first.
        flTransparentContainer.setOnClickListener(view -> onBackPressed());

        nimbusPaneLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {}

            @Override
            public void onDrawerOpened(View drawerView) {
                Logger.d("open drawer", "open drawer");
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Closing the drawer in any way calls onBackPressed again; the drawer is then
                // closed, so unless the fragment consumes the press, control reaches
                // super.onBackPressed.
                onBackPressed();
            }

            @Override
            public void onDrawerStateChanged(int newState) {}
        });
    }

    /**
     * Returns null when the intent has no extras or no class name. The whole extras bundle,
     * including this activity's own keys, becomes the fragment's arguments.
     */
    private Fragment getFragmentArgsFromIntent() {
        Fragment fragment = null;

        String fragmentClassName = null;
        Bundle fragmentArgs = null;
        if (getIntent() != null && getIntent().getExtras() != null) {
            fragmentClassName = getIntent().getExtras().getString(DrawerPanelActivity.FRAGMENT_CLASS_NAME_ARG);
            fragmentArgs = getIntent().getExtras();
            String modeName = getIntent().getExtras().getString(DrawerPanelActivity.FRAGMENT_MODE);
            // Enum.valueOf throws IllegalArgumentException if the stored name matches no MODE
            // constant.
            currMode = modeName != null ? DrawerPanelActivity.MODE.valueOf(modeName) : null;
            if (currMode == null) {
                currMode = MODE.PANEL;
            }
        }

        if (fragmentClassName != null) {
            // Fragment.instantiate builds the fragment by reflection from its class name, so that
            // class needs a public no-argument constructor.
            fragment = Fragment.instantiate(this, fragmentClassName, fragmentArgs);
        }
        return fragment;
    }

    private void setFragmentInPanel(Fragment fragment) {
        setFragmentInPanel(fragment, false);
    }

    /**
     * With ignoreCurrFragment false, an existing "panel1" fragment is kept, such as one the
     * fragment manager restored after recreation. setFragment passes true to force a replacement.
     * In both cases a closed drawer is reopened after a 150 ms delay.
     */
    private void setFragmentInPanel(Fragment fragment, boolean ignoreCurrFragment) {
        Fragment panel1 = getSupportFragmentManager().findFragmentByTag("panel1");
        if (panel1 == null || ignoreCurrFragment) {

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_drawer_content, fragment, "panel1").commit();
        }
        if (!isDrawerOpened()) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> openDrawer(), 150);
        }
    }


    @Override
    public ToolbarLayoutView getToolbar1() {
        return (ToolbarLayoutView) findViewById(R.id.toolbar1);
    }

    @Override
    public View getOneToolbarContainer() {

        return findViewById(R.id.toolbar_container);
    }

    @Override
    public ToolbarLayoutView getToolbarLayout1() {
        return (ToolbarLayoutView) findViewById(R.id.toolbar1);
    }

    /**
     * Toolbar layouts two to four all resolve to toolbar1, so a caller asking for any of them gets
     * the same view.
     */
    @Override
    public ToolbarLayoutView getToolbarLayout2() {
        return getToolbarLayout1();
    }

    @Override
    public ToolbarLayoutView getToolbarLayout3() {
        return getToolbarLayout1();
    }

    @Override
    public ToolbarLayoutView getToolbarLayout4() {
        return getToolbarLayout1();
    }

    @Override
    public View getToolbarsContainer() {
        return findViewById(R.id.toolbar_container);
    }

    @Override
    public void onBackPressed() {

        // если в правой панельке есть фрагмент и она является onBackPressedInteraction
        // то вызываем ее метод onBackPressed и если она его обработала, то ничего больше не делаем
        // иначе уже закрываем когда в панельке все обработал фрагмент
        Fragment f = getSupportFragmentManager().findFragmentByTag("panel1");
        // A BlackHoleV2_Fragment whose onBackPressed returns true also ends handling here. Because
        // of short-circuiting, a fragment of both types has its second method called only when the
        // first returns false.
        if (f != null) {
            if (((f instanceof OnBackPressedInteraction)
                    && ((OnBackPressedInteraction) f).onBackPressed())
                    || ((f instanceof BlackHoleV2_Fragment) && ((BlackHoleV2_Fragment) f).onBackPressed())) {
                return;
            }
        }

        // An open drawer is closed first; the drawer-closed listener then calls onBackPressed
        // again, and that second pass reaches the else branch.
        if (isDrawerOpened()) {
            closeDrawer();
        }
        else {
            super.onBackPressed();
            // Passing zero for both animations suppresses the exit transition.
            overridePendingTransition(0, 0);

        }
    }

    @Override
    public View getToolbarShadow() {
        return findViewById(R.id.toolbar_shadow);
    }

    @Override
    public void setExcludedViewForScrollBehavior(View view) {
        nimbusPaneLayout.disablePanelScrollableOnView(view);
    }

    @Override
    public void setFragment(Fragment f) {
        setFragmentInPanel(f, true);
    }

    @Override
    public DrawerPaneLayoutApi.Behavior getNimbusPaneLayoutBehavior() {
        // A new behavior object is created on every call.
        return new Deprecated_NoTransparentScrimTabletPortPaneBehavior(this);
    }

    @Override
    public ToolbarLayoutView[] getActualToolbarsByPanelMode(RxPanelHelper.MODE mode) {
        // Both slots hold toolbar1, whatever panel mode is passed.
        ToolbarLayoutView[] toolbars = new ToolbarLayoutView[2];
        toolbars[0] = getToolbar1();
        toolbars[1] = getToolbar1();

        return toolbars;
    }

    /**
     * Stored in extras by name(), so renaming a constant makes intents built with the old name
     * fail in valueOf.
     */
    public enum MODE implements Serializable {
        FULLSCREEN, PANEL
    }
}
