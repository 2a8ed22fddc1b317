/*
 * Hosts a single fragment inside an end-side drawer of a translucent activity, and ends the
 * activity when that drawer is dismissed. onCreate first reads the intent extras, which both build
 * the fragment and set currMode. It then inflates the layout that currMode selects, binds the
 * views and listeners, places the fragment under the tag "panel1" and opens the drawer. Back
 * presses go first to the panel fragment, then close an open drawer, and finish the activity only
 * once the drawer is already closed. A closed drawer calls onBackPressed in turn, so closing it by
 * any route ends the activity unless the fragment consumes the press.
 */
package co.lorretia.core.ui.base.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.fragment.app.Fragment;
import androidx.drawerlayout.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

import co.lorretia.core.R;
import co.lorretia.core.base.ui.activity.base.BaseOnePanelActivity;
import co.lorretia.core.interaction.ActualToolbarsInteraction;
import co.lorretia.core.interaction.OnBackPressedInteraction;
import co.lorretia.core.interaction.OneToolbarInteraction;
import co.lorretia.core.interaction.PanelExcludeScrollBehaviorInteractor;
import co.lorretia.core.interaction.RxPanelHelper;
import co.lorretia.core.interaction.SetFragmentInteraction;
import co.lorretia.core.interaction.ToolbarInteraction;
import co.lorretia.core.interaction.ToolbarShadowInteraction;
import co.lorretia.core.ui.view.ToolbarLayoutView;
import co.lorretia.core.ui.view.drawer_panel.DrawerPaneLayout;
import co.lorretia.core.utils.DeviceUtils;
import co.lorretia.core.utils.Logger;

import java.io.Serializable;

/**
 * Hosts one fragment in an end-side drawer panel.
 * <p>
 * In FULLSCREEN mode the drawer is locked open.
 * <p>
 * In PANEL mode the drawer is unlocked on large screens and locked open otherwise.
 */
public abstract class BaseDrawerPanelActivity extends BaseActivity implements
        ToolbarInteraction, ToolbarShadowInteraction, PanelExcludeScrollBehaviorInteractor,
        SetFragmentInteraction, OneToolbarInteraction, ActualToolbarsInteraction {

    /**
     * Intent extra keys; isNeedToolbar reads NEED_TOOLBAR_ARG with a default of true, so a missing
     * extra leaves the toolbar visible.
     */
    public static final String NEED_TOOLBAR_ARG = "need_toolbar_arg";
    public static final String FRAGMENT_CLASS_NAME_ARG = "fragment_class_name_arg";
    public static final String FRAGMENT_MODE = "fragment_mode";

    /**
     * Drawer layout holding the panel; assigned in initUI, so it is null until after
     * setContentView.
     */
    private DrawerPaneLayout nimbusPaneLayout;
    /**
     * Area outside the drawer: a click on it acts as a back press, and its message queue runs the
     * delayed lock-mode step in onCreate.
     */
    private View flTransparentContainer;
    /**
     * Set from FRAGMENT_MODE in getFragmentArgsFromIntent; it stays null when the intent has no
     * extras, and getLayoutId then picks the fullscreen layout because null is not PANEL.
     */
    private MODE currMode;

    public enum MODE implements Serializable {
        FULLSCREEN,
        PANEL,
    }

    /**
     * get Start intent for for activity BaseDrawerPanelActivity
     *
     * @param context           context
     * @param fragmentClassName fragment will setup in Panel
     * @param mode              set mode ( {@link MODE})
     * @return intent for create activity
     */
    public static Intent getStartIntent(Context context, Class fragmentClassName, MODE mode) {
        // Delegates with needToolbar set to true.
        return getStartIntent(context, fragmentClassName, mode, true);
    }

    /**
     * get Start intent for for activity BaseDrawerPanelActivity
     *
     * @param context           context
     * @param fragmentClassName fragment will setup in Panel
     * @param mode              set mode ( {@link MODE})
     * @param needToolbar       need toolbar or not
     * @return intent for create activity
     */
    public static Intent getStartIntent(Context context, Class fragmentClassName, MODE mode, boolean needToolbar) {
        // The fragment class is stored by name and the mode by its enum name, so both travel as
        // plain strings and are parsed back in getFragmentArgsFromIntent.
        Intent intent = new Intent(context, BaseDrawerPanelActivity.class);
        intent.putExtra(FRAGMENT_CLASS_NAME_ARG, fragmentClassName.getName());
        intent.putExtra(FRAGMENT_MODE, mode.name());
        intent.putExtra(BaseOnePanelActivity.Companion.getNEED_TOOLBAR_ARG(), needToolbar);
        return intent;
    }

    @Override
    protected boolean isTranslucentActivity() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView, because it sets currMode, which getLayoutId reads to
        // choose the panel or fullscreen layout.
        Fragment fragment = getFragmentArgsFromIntent();

        setContentView(getLayoutId());

        // Binds nimbusPaneLayout, which setFragmentInPanel below needs in order to check whether
        // the drawer is open.
        initUI();

        if (fragment != null) setFragmentInPanel(fragment);

        // After 1000 ms, well after the 150 ms open posted by setFragmentInPanel, the lock mode is
        // fixed. FULLSCREEN, and PANEL on a small screen, lock the drawer open so a swipe cannot
        // close it; PANEL on a large screen leaves it unlocked.
        flTransparentContainer.postDelayed(() -> {
            if (currMode == MODE.FULLSCREEN) {
                nimbusPaneLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
            } else {
                if (DeviceUtils.isLargeScreen(BaseDrawerPanelActivity.this)) {
                    nimbusPaneLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                } else {
                    nimbusPaneLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
                }
            }
        }, 1000);

        // GONE rather than INVISIBLE, so the container takes no space when no toolbar is wanted.
        if (!isNeedToolbar()) {
            getToolbarsContainer().setVisibility(View.GONE);
        }
    }

    private boolean isNeedToolbar() {
        return getIntent().getBooleanExtra(NEED_TOOLBAR_ARG, true);
    }

    private int getLayoutId() {
        return (currMode == MODE.PANEL) ?
                R.layout.v4_activity_drawer_panel : R.layout.v4_activity_drawer_fullscreen;
    }

    private void initUI() {
        flTransparentContainer = findViewById(R.id.fl_transparent_container);
        nimbusPaneLayout = findViewById(R.id.drawer_layout);
        initListeners();
    }

    private void openDrawer() {
        nimbusPaneLayout.openDrawer(Gravity.END);
    }

    private void closeDrawer() {
        nimbusPaneLayout.closeDrawer(Gravity.END);
    }

    private boolean isDrawerOpened() {
        return nimbusPaneLayout.isDrawerOpen(Gravity.END);
    }

    /**
     * Both listeners lead to onBackPressed. onDrawerClosed fires with the drawer already shut, so
     * unless the panel fragment consumes the press, the activity finishes.
     */
    private void initListeners() {
        flTransparentContainer.setOnClickListener(view -> onBackPressed());

        nimbusPaneLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                Logger.d("open drawer", "open drawer");
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                onBackPressed();
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
    }

    /**
     * The whole extras bundle becomes the fragment's arguments, so the fragment also sees the
     * class-name and mode keys. The mode defaults to PANEL when FRAGMENT_MODE is absent. With no
     * class name the result is null and onCreate adds no fragment.
     */
    private Fragment getFragmentArgsFromIntent() {
        String fragmentClassName = null;
        Bundle fragmentArgs = null;

        if (getIntent() != null && getIntent().getExtras() != null) {
            fragmentClassName = getIntent().getExtras().getString(FRAGMENT_CLASS_NAME_ARG);
            fragmentArgs = getIntent().getExtras();
            currMode = MODE.valueOf(getIntent().getExtras().getString(FRAGMENT_MODE, MODE.PANEL.name()));
            if (currMode == null) currMode = MODE.PANEL;
        }

        return (fragmentClassName != null) ?
                Fragment.instantiate(this, fragmentClassName, fragmentArgs) : null;
    }

    private void setFragmentInPanel(Fragment fragment) {
        setFragmentInPanel(fragment, false);
    }

    /**
     * The tag "panel1" marks the hosted fragment. When one is already attached, as after the
     * fragment manager restores state, the new fragment is dropped unless ignoreCurrFragment is
     * true; setFragment passes true to force a swap. In either case the drawer is opened 150 ms
     * later if it is not already open.
     */
    private void setFragmentInPanel(Fragment fragment, boolean ignoreCurrFragment) {
        Fragment panelFragment = getSupportFragmentManager().findFragmentByTag("panel1");
        if (panelFragment == null || ignoreCurrFragment) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fl_drawer_content, fragment, "panel1")
                    .commit();
        }

        if (!isDrawerOpened()) {
            new Handler(Looper.getMainLooper()).postDelayed(BaseDrawerPanelActivity.this::openDrawer, 150);
        }
    }

    @Override
    public ToolbarLayoutView getToolbar1() {
        return findViewById(R.id.toolbar1);
    }

    @Override
    public View getOneToolbarContainer() {
        return findViewById(R.id.toolbar_container);
    }

    @Override
    public ToolbarLayoutView getToolbarLayout1() {
        return findViewById(R.id.toolbar1);
    }

    /**
     * These layouts have only one toolbar, so slots 2 to 4 all return toolbar1.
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
        // The panel fragment is asked first: if it implements OnBackPressedInteraction and returns
        // true, nothing else happens.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("panel1");
        if (fragment != null && fragment instanceof OnBackPressedInteraction) {
            if (((OnBackPressedInteraction) fragment).onBackPressed()) return;
        }

        // An open drawer is only closed here. Its onDrawerClosed callback then calls this method
        // again, which now reaches the finish branch.
        if (isDrawerOpened()) {
            closeDrawer();
        } else {
            super.onBackPressed();
            // Zero resource ids switch off the exit transition animation.
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public View getToolbarShadow() {
        return findViewById(R.id.toolbar_shadow);
    }

    @Override
    public void setExcludedViewForScrollBehavior(View view) {
        // Forwards the view to the drawer layout so it is left out of the panel's scroll handling.
        nimbusPaneLayout.disablePanelScrollableOnView(view);
    }

    @Override
    public void setFragment(Fragment fragment) {
        setFragmentInPanel(fragment, true);
    }

    @Override
    public ToolbarLayoutView[] getActualToolbarsByPanelMode(RxPanelHelper.MODE mode) {
        // Both entries are toolbar1 for any mode, since there is no second toolbar.
        return new ToolbarLayoutView[]{ getToolbar1(), getToolbar1() };
    }
}
