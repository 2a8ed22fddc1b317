/*
 * Shows one fragment in a dialog-style panel over a translucent activity, configured wholly by
 * intent extras that the getStartIntent overloads build. onCreate builds the fragment from the
 * extras and inflates either the wrapped or the full dialog layout. It wires a tap on the dim
 * shadow to dismiss the activity and lets the panel swallow its own clicks, adjusts the toolbar
 * views, and finally adds the fragment under the tag "panel1". Every option lookup rereads the
 * same intent, so the extras act as the shared state. Back presses are offered to the panel
 * fragment before the activity finishes without an animation.
 */
package co.lorretia.core.ui.base.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.View;

import co.lorretia.core.R;
import co.lorretia.core.interaction.ActualToolbarsInteraction;
import co.lorretia.core.interaction.OnBackPressedInteraction;
import co.lorretia.core.interaction.OneToolbarInteraction;
import co.lorretia.core.interaction.RxPanelHelper;
import co.lorretia.core.interaction.SetFragmentInteraction;
import co.lorretia.core.interaction.ToolbarInteraction;
import co.lorretia.core.interaction.ToolbarShadowInteraction;
import co.lorretia.core.ui.view.ToolbarLayoutView;
import co.lorretia.core.utils.HandlerUtils;
import co.lorretia.core.utils.KeyboardHelper;

/**
 * use case : launch activity that shows one fragment in a dialog-like panel
 */
public abstract class BaseOneDialogActivity extends BaseActivity implements
        OneToolbarInteraction, ToolbarInteraction, ToolbarShadowInteraction,
        SetFragmentInteraction, ActualToolbarsInteraction {

    /**
     * Extra keys. Their readers default NEED_TOOLBAR_ARG and CLOSE_ON_CLICK_OUTSIDE to true, and
     * TOOLBAR_OVERLAY_MODE_ARG and WRAP_CONTENT to false.
     */
    public static final String NEED_TOOLBAR_ARG = "need_toolbar_arg";
    public static final String FRAGMENT_CLASS_NAME_ARG = "fragment_class_name_arg";
    public static final String CLOSE_ON_CLICK_OUTSIDE = "close_on_click_outside";
    public static final String TOOLBAR_OVERLAY_MODE_ARG = "toolbar_overlay_mode_arg";
    public static final String WRAP_CONTENT = "wrap_content";

    /**
     * get Start intent for activity
     *
     * @param context           context
     * @param fragmentClassName class name
     * @return intent
     */
    public static Intent getStartIntent(Context context, Class fragmentClassName) {
        // Only the class name goes in, so every option falls back to its reader's default: toolbar
        // shown, close on outside tap, no overlay mode, full-size layout.
        Intent intent = new Intent(context, BaseOneDialogActivity.class);
        intent.putExtra(FRAGMENT_CLASS_NAME_ARG, fragmentClassName.getName());
        return intent;
    }

    /**
     * get Start intent for activity
     *
     * @param context           context
     * @param fragmentClassName class name
     * @param needToolbar       show toolbar
     * @return intent
     */
    public static Intent getStartIntent(Context context, Class fragmentClassName, boolean needToolbar) {
        Intent intent = new Intent(context, BaseOneDialogActivity.class);
        intent.putExtra(FRAGMENT_CLASS_NAME_ARG, fragmentClassName.getName());
        intent.putExtra(NEED_TOOLBAR_ARG, needToolbar);
        return intent;
    }

    /**
     * get Start intent for activity
     *
     * @param context            context
     * @param fragmentClassName  class name
     * @param needToolbar        show toolbar
     * @param overlayWindow      toolbar overlay mode
     * @param shouldCloseOnClick close on click outside
     * @return intent
     */
    public static Intent getStartIntent(Context context, Class fragmentClassName,
                                        boolean needToolbar, boolean overlayWindow,
                                        boolean shouldCloseOnClick) {
        Intent intent = new Intent(context, BaseOneDialogActivity.class);
        intent.putExtra(FRAGMENT_CLASS_NAME_ARG, fragmentClassName.getName());
        intent.putExtra(NEED_TOOLBAR_ARG, needToolbar);
        intent.putExtra(TOOLBAR_OVERLAY_MODE_ARG, overlayWindow);
        intent.putExtra(CLOSE_ON_CLICK_OUTSIDE, shouldCloseOnClick);
        return intent;
    }

    /**
     * get Start intent for activity
     *
     * @param context            context
     * @param fragmentClassName  class name
     * @param needToolbar        show toolbar
     * @param overlayWindow      toolbar overlay mode
     * @param shouldCloseOnClick close on click outside
     * @param wrapContent        use the wrap content dialog layout
     * @return intent
     */
    public static Intent getStartIntent(Context context, Class fragmentClassName,
                                        boolean needToolbar, boolean overlayWindow,
                                        boolean shouldCloseOnClick, boolean wrapContent) {
        // Each overload adds one more extra to the previous one. None of them sets an intent
        // action, which getFragmentArgsFromIntent would otherwise forward to the fragment.
        Intent intent = new Intent(context, BaseOneDialogActivity.class);
        intent.putExtra(FRAGMENT_CLASS_NAME_ARG, fragmentClassName.getName());
        intent.putExtra(NEED_TOOLBAR_ARG, needToolbar);
        intent.putExtra(TOOLBAR_OVERLAY_MODE_ARG, overlayWindow);
        intent.putExtra(CLOSE_ON_CLICK_OUTSIDE, shouldCloseOnClick);
        intent.putExtra(WRAP_CONTENT, wrapContent);
        return intent;
    }

    @Override
    protected boolean isTranslucentActivity() {
        return true;
    }

    /**
     * Protected so a subclass can supply its own layout. A replacement must still contain
     * toolbar_container, toolbar_shadow and toolbarOverlayModeView, which onCreate uses without
     * null checks whenever the toolbar is hidden.
     */
    protected int getLayoutResId() {
        return isNeedWrapContent() ? R.layout.v4_activity_one_dialog_wrapped : R.layout.v4_activity_one_dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only reads the intent, so it can run before setContentView; the fragment itself is not
        // added until the end of onCreate.
        Fragment fragment = getFragmentArgsFromIntent();

        setContentView(getLayoutResId());

        View shadow = findViewById(R.id.shadow);
        // A tap on the shadow outside the panel hides the soft keyboard first and runs
        // onBackPressed 150 ms later. When CLOSE_ON_CLICK_OUTSIDE is false, the tap is still
        // consumed but does nothing.
        if (shadow != null) shadow.setOnClickListener(view -> {
            if (isCloseOnClickOutSide()) {
                KeyboardHelper.hide(BaseOneDialogActivity.this);
                HandlerUtils.postDelayed(BaseOneDialogActivity.this::onBackPressed, 150);
            }
        });

        // consume clicks on the panel so they don't reach the shadow behind it
        View flPanel = findViewById(R.id.fl_first_panel_container);
        if (flPanel != null) flPanel.setOnClickListener(view -> {
        });

        // With no toolbar, the container, its shadow and the overlay-mode view are all hidden.
        // With a toolbar in overlay mode, only the overlay-mode view is hidden; otherwise all
        // three stay as inflated.
        if (!isNeedToolbar()) {
            getToolbarsContainer().setVisibility(View.GONE);
            getToolbarShadow().setVisibility(View.GONE);
            findViewById(R.id.toolbarOverlayModeView).setVisibility(View.GONE);
        } else if (isToolbarOverlayModeEnabled()) {
            findViewById(R.id.toolbarOverlayModeView).setVisibility(View.GONE);
        }
        // Skipped when the intent carried no class name, which leaves the panel empty.
        if (fragment != null) setFragmentInPanel(fragment);
    }

    private boolean isNeedToolbar() {
        return getIntent().getBooleanExtra(NEED_TOOLBAR_ARG, true);
    }

    private boolean isToolbarOverlayModeEnabled() {
        return getIntent().getBooleanExtra(TOOLBAR_OVERLAY_MODE_ARG, false);
    }

    private boolean isCloseOnClickOutSide() {
        return getIntent().getBooleanExtra(CLOSE_ON_CLICK_OUTSIDE, true);
    }

    private boolean isNeedWrapContent() {
        return getIntent().getBooleanExtra(WRAP_CONTENT, false);
    }

    /**
     * The class name and the intent action come from the same intent. When both exist, the action
     * is stored in the argument bundle under "intent_action" before the fragment is instantiated,
     * and that bundle also keeps all the option keys.
     */
    private Fragment getFragmentArgsFromIntent() {
        String fragmentClassName = null;
        String action = null;
        Bundle fragmentArgs = null;

        if (getIntent() != null && getIntent().getExtras() != null) {
            fragmentClassName = getIntent().getExtras().getString(FRAGMENT_CLASS_NAME_ARG);

            action = getIntent().getAction();

            fragmentArgs = getIntent().getExtras();
        }


        if (fragmentClassName != null) {
            if (action != null) fragmentArgs.putString("intent_action", action);
            return Fragment.instantiate(this, fragmentClassName, fragmentArgs);
        } else {
            return null;
        }
    }

    private void setFragmentInPanel(Fragment fragment) {
        setFragmentInPanel(fragment, false);
    }

    /**
     * An existing "panel1" fragment is kept unless ignoreCurrFragment is true. setFragment passes
     * true so callers can swap the content, while onCreate passes false so a fragment already
     * restored by the fragment manager is not replaced.
     */
    private void setFragmentInPanel(Fragment fragment, boolean ignoreCurrFragment) {
        Fragment panelFragment = getSupportFragmentManager().findFragmentByTag("panel1");
        if (panelFragment == null || ignoreCurrFragment) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fl_first_panel_container, fragment, "panel1")
                    .commit();
        }
    }

    /**
     * Protected accessor for subclasses; it returns null until the first commit has executed,
     * since commit runs asynchronously.
     */
    protected Fragment getFragmentFromPanel() {
        return getSupportFragmentManager().findFragmentByTag("panel1");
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
    public View getToolbarShadow() {
        return findViewById(R.id.toolbar_shadow);
    }

    @Override
    public void setFragment(Fragment fragment) {
        setFragmentInPanel(fragment, true);
    }

    @Override
    public void onBackPressed() {
        // The fragment may consume the press by returning true. Otherwise the superclass handling
        // runs, and overridePendingTransition(0, 0) removes the transition animation.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("panel1");
        if (fragment != null && fragment instanceof OnBackPressedInteraction) {
            if (((OnBackPressedInteraction) fragment).onBackPressed()) return;
        }

        super.onBackPressed();
        overridePendingTransition(0, 0);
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
    public ToolbarLayoutView[] getActualToolbarsByPanelMode(RxPanelHelper.MODE mode) {
        // Both slots are toolbar1 for any mode.
        return new ToolbarLayoutView[]{getToolbar1(), getToolbar1()};
    }
}
