/*
 * Shows a single fragment, named by class in the start intent, inside a translucent dialog-style
 * activity. onCreate builds that fragment from the intent extras and inflates the layout. It then
 * makes a tap on the shadow act as back, hides toolbar parts according to the intent flags, and
 * places the fragment under the "panel1" tag unless one is already there. Every toolbar accessor
 * resolves to the same toolbar1 view. Back presses go to the panel fragment first and reach the
 * default handling only when it does not consume them.
 */
package com.taldevo.nimbusnote.material.v4.ui.activities;

import ablack13.blackhole_core.interaction.OnBackPressedInteraction;
import ablack13.blackhole_core.ui.BlackHoleV2_Fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.core.NimbusActivity;
import com.taldevo.nimbusnote.material.v4.callbacks.interactions.SetFragmentInteraction;
import com.taldevo.nimbusnote.material.v4.callbacks.interactions.ToolbarInteraction;
import com.taldevo.nimbusnote.material.v4.callbacks.interactions.ToolbarShadowInteraction;
import com.taldevo.nimbusnote.material.v4.interactions.ActualToolbarsInteraction;
import com.taldevo.nimbusnote.material.v4.interactions.OneToolbarInteraction;
import com.taldevo.nimbusnote.material.v4.rx.RxPanelHelper;
import com.taldevo.nimbusnote.material.v4.ui.views.ToolbarLayoutView;

public class OneDialogActivity extends NimbusActivity
        implements OneToolbarInteraction, ToolbarInteraction, ToolbarShadowInteraction, SetFragmentInteraction, ActualToolbarsInteraction {

    /**
     * Extras read back by this activity; when absent, NEED_TOOLBAR_ARG defaults to true and
     * TOOLBAR_OVERLAY_MODE_ARG to false.
     */
    public static final String FRAGMENT_CLASS_NAME_ARG = "fragment_class_name_arg";
    public static final String NEED_TOOLBAR_ARG = "need_toolbar_arg";
    public static final String TOOLBAR_OVERLAY_MODE_ARG = "toolbar_overlay_mode_arg";

    /**
     * Only the class name is stored; Fragment.instantiate later builds the fragment by reflection,
     * so the class needs a public no-argument constructor.
     */
    public static Intent getStartIntent(Context context, Class fragment) {
        Intent intent = new Intent(context, OneDialogActivity.class);
        intent.putExtra(FRAGMENT_CLASS_NAME_ARG, fragment.getName());
        return intent;
    }

    public static Intent getStartIntent(Context context, Class fragment, boolean needToolbarInside) {
        Intent intent = new Intent(context, OneDialogActivity.class);
        intent.putExtra(FRAGMENT_CLASS_NAME_ARG, fragment.getName());
        intent.putExtra(NEED_TOOLBAR_ARG, needToolbarInside);
        return intent;
    }

    public static Intent getStartIntent(Context context, Class fragment, boolean needToolbarInside, boolean isToolbarOverlayModeEnabled) {
        Intent intent = new Intent(context, OneDialogActivity.class);
        intent.putExtra(FRAGMENT_CLASS_NAME_ARG, fragment.getName());
        intent.putExtra(NEED_TOOLBAR_ARG, needToolbarInside);
        intent.putExtra(TOOLBAR_OVERLAY_MODE_ARG, isToolbarOverlayModeEnabled);
        return intent;
    }

    @Override
    protected boolean isTranslucentActivity() {
        return true;
    }

    protected int getLayoutResId() {
        return R.layout.v4_activity_one_dialog;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment object is created before the layout exists; it is added to the container
        // only at the end, after the toolbar views are set up.
        Fragment f = getFragmentArgsFromIntent();
        setContentView(getLayoutResId());
        View shadow = findViewById(R.id.shadow);
        if (shadow != null) {
            // A tap on the shadow outside the panel behaves like the back button.
            shadow.setOnClickListener(v -> onBackPressed());
        }
        View flChild = findViewById(R.id.fl_first_panel_container);
        if (flChild != null) {
            // consume clicks so they don't reach the shadow behind the panel
            flChild.setOnClickListener((v -> {
            }));
        }
        // Without a toolbar, the container, its shadow and the overlay-mode view are all hidden.
        // With a toolbar and overlay mode on, only the overlay-mode view is hidden.
        if (!isNeedToolbar()) {
            getToolbarsContainer().setVisibility(View.GONE);
            getToolbarShadow().setVisibility(View.GONE);
            findViewById(R.id.toolbarOverlayModeView).setVisibility(View.GONE);
        } else {
            if (isToolbarOverlayModeEnabled()) {
                findViewById(R.id.toolbarOverlayModeView).setVisibility(View.GONE);
            }
        }

        // f is null when the intent carries no fragment class name, and then nothing is added.
        if (f != null) {
            setFragmentInPanel(f);
        }
    }

    private boolean isNeedToolbar() {
        return getIntent().getBooleanExtra(NEED_TOOLBAR_ARG, true);
    }

    private boolean isToolbarOverlayModeEnabled() {
        return getIntent().getBooleanExtra(TOOLBAR_OVERLAY_MODE_ARG, false);
    }

    /**
     * The whole extras bundle, including this class's own keys, becomes the fragment's arguments,
     * and the intent action, if any, is added under "intent_action". Returns null when there are
     * no extras or no class name.
     */
    private Fragment getFragmentArgsFromIntent() {
        Fragment result = null;
        String className = null;
        String action = null;
        Bundle bundle = null;
        if (getIntent() != null && getIntent().getExtras() != null) {
            className = getIntent().getExtras().getString(FRAGMENT_CLASS_NAME_ARG);
            action = getIntent().getAction();
            bundle = getIntent().getExtras();
        }
        if (className != null) {
            if (action != null) {
                bundle.putString("intent_action", action);
            }
            result = Fragment.instantiate(this, className, bundle);
        }
        return result;
    }

    private void setFragmentInPanel(Fragment fragment) {
        setFragmentInPanel(fragment, false);
    }

    private void setFragmentInPanel(Fragment fragment, boolean override) {
        Fragment currentFragmentInPanel = getSupportFragmentManager().findFragmentByTag("panel1");
        // Without override, an existing panel1 fragment is kept, so a recreated activity does not
        // put a new instance over the restored one; setFragment passes true to replace it.
        if (currentFragmentInPanel == null || override) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_first_panel_container, fragment, "panel1").commit();
        }
    }


    protected Fragment getFragmentFromPanel() {
        return getSupportFragmentManager().findFragmentByTag("panel1");
    }

    @Override
    public ToolbarLayoutView getToolbarLayout1() {
        return (ToolbarLayoutView) findViewById(R.id.toolbar1);
    }

    @Override
    public ToolbarLayoutView getToolbarLayout2() {
        // All four toolbar slots map to the single toolbar1 view.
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
    public View getToolbarShadow() {
        return findViewById(R.id.toolbar_shadow);
    }

    @Override
    public void setFragment(Fragment fragment) {
        setFragmentInPanel(fragment, true);
    }

    @Override
    public void onBackPressed() {
        // The panel fragment gets two chances to consume the press: first as
        // OnBackPressedInteraction, then as BlackHoleV2_Fragment. The second is asked only if the
        // first did not consume it, and a true from either stops the default handling.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("panel1");
        boolean isCallSuper = true;
        if (fragment != null) {
            if (fragment instanceof OnBackPressedInteraction) {
                isCallSuper = !(((OnBackPressedInteraction) fragment).onBackPressed());
            }
            if (isCallSuper) {
                if (fragment instanceof BlackHoleV2_Fragment) {
                    isCallSuper = !(((BlackHoleV2_Fragment) fragment).onBackPressed());
                }
            }

        }
        if (isCallSuper) {
            super.onBackPressed();
            // Turns off the transition animation for whatever super.onBackPressed started.
            overridePendingTransition(0, 0);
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
    public ToolbarLayoutView[] getActualToolbarsByPanelMode(RxPanelHelper.MODE mode) {
        // Returns two entries, both toolbar1, for every mode.
        return new ToolbarLayoutView[]{getToolbar1(), getToolbar1()};
    }
}
