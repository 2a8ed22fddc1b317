/*
 * Hosts up to two fragment panels in one activity, found in the support fragment manager by the
 * PANEL_1 and PANEL_2 tags. On large screens the panels sit side by side, and the panel 2 column
 * is hidden when panel 1 is a fullscreen type. On small screens panel 2 covers panel 1 by hiding
 * the outer panel 1 layout. Most panel changes are posted through HandlerUtils, often with a
 * delay, and isPanel2Running and isPanel2LoadRunning mark a panel 2 change still in flight so back
 * presses arriving meanwhile can be deferred. Back presses are debounced, offered to the panel
 * fragments, then resolved by popping the back stack or animating panel 2 away; subclasses supply
 * the layout and every view id and handle what nothing else consumed.
 */
package co.lorretia.core.ui.base.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import co.lorretia.core.R;
import co.lorretia.core.base.ui.fragment.BasePanelKtFragment;
import co.lorretia.core.interaction.ActualToolbarsInteraction;
import co.lorretia.core.interaction.CleanStackOnSetInteraction;
import co.lorretia.core.interaction.MultiPanelInteraction;
import co.lorretia.core.interaction.OnBackPressedInteraction;
import co.lorretia.core.interaction.OneToolbarInteraction;
import co.lorretia.core.interaction.PreloadContentInteraction;
import co.lorretia.core.interaction.RxPanelHelper;
import co.lorretia.core.interaction.ShowStubViewInteraction;
import co.lorretia.core.interaction.TabletAdditionalToolbarsInteraction;
import co.lorretia.core.interaction.TabletMainToolbarsInteraction;
import co.lorretia.core.interaction.ToolbarShadowInteraction;
import co.lorretia.core.interaction.ToolbarsStateInteraction;
import co.lorretia.core.ui.base.fragment.BasePanelFragment;
import co.lorretia.core.ui.view.ToolbarLayoutView;
import co.lorretia.core.utils.DeviceUtils;
import co.lorretia.core.utils.HandlerUtils;
import co.lorretia.core.utils.Logger;

/**
 * One base implements the panel, toolbar, toolbar-state and shadow interfaces, so fragments can
 * drive the whole layout through the activity.
 */
public abstract class BasePanelsActivity extends BaseActivity implements MultiPanelInteraction,
        OneToolbarInteraction,
        TabletMainToolbarsInteraction, TabletAdditionalToolbarsInteraction,
        ActualToolbarsInteraction, ToolbarsStateInteraction, ToolbarShadowInteraction {
    /**
     * True while panel 2 is being placed or torn down, and reported by isPanel2Running(). It is
     * cleared when the posted or delayed work finishes, or when a fragment transaction throws.
     */
    boolean isPanel2Running;
    /**
     * True from the start of setPanel2 until its posted work completes; while it is set,
     * handleBackPressed defers the back press instead of acting on it.
     */
    private boolean isPanel2LoadRunning;
    /**
     * Set when a back press arrives during a panel 2 load; the delayed phone-mode callback in
     * setPanel2 clears it and replays onBackPressed once.
     */
    private boolean isNeedPostOnBackPressedCall;
    /**
     * Believed visibility of the single toolbar container; it starts true and is only changed
     * inside posted runnables, so it can briefly lag the calls that request a change.
     */
    private boolean isToolbarsVisible = true;
    /**
     * Back-press debounce flag, set by onBackPressed and cleared by backPressLocker when its
     * delayed message arrives.
     */
    private boolean isBackPressDelay;

    /**
     * Any message delivered here ends the debounce window; returning false leaves the message to
     * the Handler's own handling.
     */
    Handler backPressLocker = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            isBackPressDelay = false;
            return false;
        }
    });

    /**
     * Runs after recreation as well as first launch, so panels restored by the fragment manager
     * need their container visibility reapplied here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        // initUI runs after setContentView, so subclasses can look up views from the inflated
        // layout.
        initUI();


        // A restored panel 1 of a fullscreen type on a large screen hides the panel 2 column and
        // its additional toolbar, matching what setPanel1 does when such a panel is set.
        if (getPanel1() != null && getPanel1().isAdded()) {
            if (getPanel1() instanceof FullscreenPanel1 && isLargeScreen()) {
                findViewById(getOuterPanel2LayoutResId()).setVisibility(View.GONE);
                getTabletAdditionalToolbar2().setVisibility(View.GONE);
            } else if (getPanel1() instanceof FullscreenOptionalPanel1 && isLargeScreen() &&
                    ((FullscreenOptionalPanel1) getPanel1()).isNeedFullScreenMode()) {
                findViewById(getOuterPanel2LayoutResId()).setVisibility(View.GONE);
                getTabletAdditionalToolbar2().setVisibility(View.GONE);
            }
        }

        // On a small screen a restored panel 2 is what should show, so the outer panel 1 layout is
        // hidden beneath it.
        Fragment panel2 = getPanel2();
        if (!isLargeScreen() && panel2 != null && panel2.isAdded()) {
            findViewById(getOuterPanel1LayoutResId()).setVisibility(View.GONE);
        }
    }

    /**
     * Hook for subclasses, empty here; onCreate calls it once the content view exists.
     */
    public void initUI() {

    }

    /**
     * Returns this activity; getActualToolbarsByPanelMode type-checks it and the back animation is
     * loaded with it.
     */
    public Activity getActivity() {
        return this;
    }

    /**
     * Defaults to adding the panel 1 change to the back stack.
     */
    @Override
    public void setPanel1(final Fragment panel1) {
        setPanel1(panel1, true);
    }

    /**
     * Replaces panel 1, tearing down any panel 2 first; all fragment work is posted, so the caller
     * returns before the new panel is in place.
     */
    @Override
    public void setPanel1(@NonNull final Fragment panel1, final boolean isNeedAddToBackStack) {
        forceShowToolbarShadow();
        forceShowToolbars();
        final BasePanelsActivity activity = this;

        HandlerUtils.post(() -> {
            // setPanel2 hides the outer panel 1 layout on small screens, so it is made visible
            // again before a new panel 1 is shown in it.
            if (!activity.isLargeScreen()) {
                final View panel = activity.findViewById(activity.getOuterPanel1LayoutResId());
                if (panel != null && panel.getVisibility() != View.VISIBLE) {
                    panel.setVisibility(View.VISIBLE);
                }
            }

            // Panels that ask to clean the stack pop every back stack entry first; an
            // IllegalStateException from the pop is swallowed without logging.
            if (panel1 instanceof CleanStackOnSetInteraction &&
                    ((CleanStackOnSetInteraction) panel1).isNeedToCleanStack()) {
                try {
                    activity.getSupportFragmentManager()
                            .popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                } catch (IllegalStateException ignored) {
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            try {
                // Panel 2 is removed before panel 1 is replaced, so the new panel 1 never appears
                // next to the old panel 2. The stub view is shown, the additional toolbars are
                // reset and the frame's views are cleared, then the removal is executed at once.
                final Fragment panel2 = activity.getPanel2();
                if (panel2 != null) {

                    if (panel2 instanceof ShowStubViewInteraction) {
                        ((ShowStubViewInteraction) panel2).showStubView();
                    }
                    activity.cleanAdditionalToolbars();
                    FrameLayout panel2Frame = activity.findViewById(activity.getFramePanel2ResId());
                    if (panel2Frame != null && panel2Frame.getVisibility() == View.VISIBLE) {
                        panel2Frame.removeAllViews();
                    }
                    FragmentTransaction transaction = activity.getSupportFragmentManager()
                            .beginTransaction();
                    transaction.detach(panel2);
                    transaction.remove(panel2);
                    transaction.commit();
                    activity.getSupportFragmentManager().executePendingTransactions();
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
                }


                // The back stack name joins the class name, an underscore, the PANEL_1 tag name
                // and the hash code. handleBackPressed tells panel entries apart by searching
                // these names for a tag name.
                final FragmentTransaction transaction = activity.getSupportFragmentManager()
                        .beginTransaction();
                transaction.replace(activity.getFramePanel1ResId(), panel1, TAG.PANEL_1.name());
                if (isNeedAddToBackStack) {
                    transaction.addToBackStack(panel1.getClass().getName() + "_" + TAG.PANEL_1.name()
                            + panel1.hashCode());
                }
                // The commit is skipped once the activity is destroyed; commitAllowingStateLoss
                // still commits after state has been saved.
                if (!activity.isDestroyed()) {
                    transaction.commitAllowingStateLoss();
                }
                // On large screens the new panel 1 decides the panel 2 column: hidden for
                // FullscreenPanel1 and for FullscreenOptionalPanel1 in full-screen mode, otherwise
                // made visible again.
                if (activity.isLargeScreen()) {
                    if (panel1 instanceof FullscreenPanel1) {
                        activity.findViewById(activity.getOuterPanel2LayoutResId()).setVisibility(View.GONE);
                        activity.getTabletAdditionalToolbar2().setVisibility(View.GONE);
                    } else if (panel1 instanceof FullscreenOptionalPanel1 &&
                            ((FullscreenOptionalPanel1) panel1).isNeedFullScreenMode()) {
                        activity.findViewById(activity.getOuterPanel2LayoutResId()).setVisibility(View.GONE);
                        activity.getTabletAdditionalToolbar2().setVisibility(View.GONE);
                    } else {
                        if (activity.findViewById(activity.getOuterPanel2LayoutResId()).getVisibility()
                                != View.VISIBLE) {
                            activity.findViewById(activity.getOuterPanel2LayoutResId()).setVisibility(
                                    View.VISIBLE);
                            activity.getTabletAdditionalToolbar2().setVisibility(
                                    View.VISIBLE);
                        }
                    }
                }
            } catch (IllegalArgumentException | IllegalStateException e) {
                e.printStackTrace();
            }
        });


    }

    /**
     * Marks panel 2 as running before delegating, and never adds this change to the back stack.
     */
    @Override
    public void setPanel2(@NonNull final Fragment panel2) {
        Logger.d("setPanel", "setPanel2::" + panel2.getClass().getName());
        isPanel2Running = true;
        setPanel2(panel2, false);
    }

    /**
     * Replaces panel 2 with a slide animation. On small screens panel 1 is hidden once the slide
     * has had time to play.
     */
    @Override
    public void setPanel2(final Fragment panel2, final boolean isNeedAddToBackStack) {
        isPanel2LoadRunning = true;
        forceShowToolbarShadow();
        forceShowToolbars();
        // The current panel 2 shows its stub view immediately, before the posted replace, so old
        // content is not visible while the new fragment loads.
        if (getPanel2() != null && getPanel2() instanceof ShowStubViewInteraction) {
            ((ShowStubViewInteraction) getPanel2()).showStubView();
        }

        final BasePanelsActivity activity = this;
        HandlerUtils.post(() -> {
            try {
                FragmentTransaction transaction = activity.getSupportFragmentManager()
                        .beginTransaction();
                // The new panel slides in from the right, and slides out to the right when this
                // entry is popped.
                transaction.setCustomAnimations(R.anim.slide_in_right, 0, 0, R.anim.slide_out_right);
                transaction.replace(activity.getFramePanel2ResId(), panel2, TAG.PANEL_2.name());

                if (isNeedAddToBackStack) {
                    transaction.addToBackStack(panel2.getClass().getName() + "_" + TAG.PANEL_2.name()
                            + panel2.hashCode());
                }
                transaction.commit();
                // Small screens only. executePendingTransactions returns true when it ran
                // something; then, after 300 ms, panel 1 gets onPanelPause and its layout is
                // hidden. The flags are cleared and any deferred back press is replayed. Otherwise
                // the flags are cleared at once.
                if (!activity.isLargeScreen() && activity.getSupportFragmentManager()
                        .executePendingTransactions()) {
                    new Handler().postDelayed(() -> {
                        if (activity.findViewById(activity.getOuterPanel1LayoutResId())
                                .getVisibility() != View.GONE) {
                            if (activity.getPanel1() instanceof BasePanelFragment) {
                                ((BasePanelFragment) activity.getPanel1()).onPanelPause();
                            }
                            activity.findViewById(activity.getOuterPanel1LayoutResId())
                                    .setVisibility(View.GONE);
                        }
                        activity.isPanel2LoadRunning = false;
                        activity.isPanel2Running = false;

                        if (activity.isNeedPostOnBackPressedCall) {
                            activity.isNeedPostOnBackPressedCall = false;
                            activity.onBackPressed();
                        }

                    }, 300);
                } else {
                    activity.isPanel2Running = false;
                    activity.isPanel2LoadRunning = false;
                }
            } catch (IllegalArgumentException | IllegalStateException e) {
                e.printStackTrace();
                activity.isPanel2Running = false;
                activity.isPanel2LoadRunning = false;
            }

            // On large screens panel 2 needs its column visible, which may have been hidden for a
            // fullscreen panel 1.
            if (activity.isLargeScreen()) {
                if (activity.findViewById(activity.getOuterPanel2LayoutResId()).getVisibility()
                        != View.VISIBLE) {
                    activity.findViewById(activity.getOuterPanel2LayoutResId()).setVisibility(View.VISIBLE);
                    activity.getTabletAdditionalToolbar2().setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Places panel 1 and panel 2 together, both with commitAllowingStateLoss. Panel 1 is told to
     * preload and is executed synchronously; panel 2 is added only when that execution ran
     * something. Only the panel 1 change goes on the back stack, so in phone mode a later back
     * press takes the animated path in handleBackPressed rather than a pop.
     */
    @Override
    public void setTwoPanels(final Fragment panel1, final Fragment panel2) {
        forceShowToolbars();
        if (DeviceUtils.isLargeScreen(this)) {
            // set 2 panels at one time
            try {
                if (panel1 instanceof PreloadContentInteraction) {
                    ((PreloadContentInteraction) panel1).setPreloadContent(true);
                }

                FragmentTransaction transPanel1 = getSupportFragmentManager().beginTransaction();
                transPanel1.replace(getFramePanel1ResId(), panel1, TAG.PANEL_1.name());
                transPanel1.addToBackStack(
                        panel1.getClass().getName() + "_" + TAG.PANEL_1.name() + panel1.hashCode());
                transPanel1.commitAllowingStateLoss();

                // On large screens panel 2 is placed and executed in the same call, so
                // isPanel2Running is true only for this block.
                if (getSupportFragmentManager().executePendingTransactions()) {
                    isPanel2Running = true;
                    FragmentTransaction transPanel2 = getSupportFragmentManager().beginTransaction();
                    transPanel2
                            .setCustomAnimations(0, 0, 0, R.anim.slide_out_right);
                    transPanel2.replace(getFramePanel2ResId(), panel2, TAG.PANEL_2.name());
                    transPanel2.commitAllowingStateLoss();

                    getSupportFragmentManager().executePendingTransactions();

                    isPanel2Running = false;
                }
            } catch (IllegalArgumentException | IllegalStateException e) {
                e.printStackTrace();
            }
        } else {
            // set one by one
            try {
                if (panel1 instanceof PreloadContentInteraction) {
                    ((PreloadContentInteraction) panel1).setPreloadContent(true);
                }

                FragmentTransaction transPanel1 = getSupportFragmentManager().beginTransaction();
                transPanel1.replace(getFramePanel1ResId(), panel1, TAG.PANEL_1.name());
                transPanel1.addToBackStack(
                        panel1.getClass().getName() + "_" + TAG.PANEL_1.name() + panel1.hashCode());
                transPanel1.commitAllowingStateLoss();

                // On small screens panel 2 is placed 200 ms later, and isPanel2Running stays true
                // across that gap.
                if (getSupportFragmentManager().executePendingTransactions()) {
                    isPanel2Running = true;
                    final BasePanelsActivity activity = this;

                    HandlerUtils.postDelayed(() -> {
                        FragmentTransaction transPanel2 = activity.getSupportFragmentManager()
                                .beginTransaction();
                        transPanel2
                                .setCustomAnimations(0, 0, 0, R.anim.slide_out_right);
                        transPanel2.replace(
                                activity.getFramePanel2ResId(), panel2, TAG.PANEL_2.name());
                        transPanel2.commitAllowingStateLoss();

                        activity.getSupportFragmentManager().executePendingTransactions();

                        activity.isPanel2Running = false;
                    }, 200);
                }
            } catch (IllegalArgumentException | IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Compares class names, not instances, so any fragment of the same class as the added panel 1
     * counts as being in it; a null on either side gives false.
     */
    @Override
    public boolean isFragmentInPanel1(Fragment fragment) {
        Logger.d("setPanel", "isFragmentInPanel1::"
                + (fragment != null ? fragment.getClass().getName() : null));
        Fragment panel1 = getPanel1();

        return panel1 != null && fragment != null && panel1.isAdded() && panel1.getClass()
                .getName().equals(fragment.getClass().getName());
    }

    /**
     * Same class-name comparison as isFragmentInPanel1, applied to panel 2.
     */
    @Override
    public boolean isFragmentInPanel2(Fragment fragment) {
        Logger.d("setPane", "isFragmentInPanel2::"
                + (fragment != null ? fragment.getClass().getName() : null));
        Fragment panel2 = getPanel2();

        return panel2 != null && fragment != null && panel2.isAdded() && panel2.getClass()
                .getName().equals(fragment.getClass().getName());
    }


    /**
     * True whenever a PANEL_2-tagged fragment is added, whatever the visibility of its container.
     */
    @Override
    public boolean isPanel2Shown() {
        Fragment panel2 = getPanel2();
        return panel2 != null && panel2.isAdded();
    }

    @Override
    public boolean isPanel2Running() {
        return isPanel2Running;
    }

    /**
     * Null when no fragment carries the tag; most callers check for that before use.
     */
    @Override
    public Fragment getPanel1() {
        return getSupportFragmentManager().findFragmentByTag(TAG.PANEL_1.name());
    }

    @Override
    public Fragment getPanel2() {
        return getSupportFragmentManager().findFragmentByTag(TAG.PANEL_2.name());
    }

    /**
     * Removes panel 2 with a plain commit that runs later, then clears the frame's views and hides
     * the column and additional toolbar 2 if the column is not already gone. Any error while
     * clearing the frame is ignored.
     */
    @Override
    public void hidePanel2() {
        Logger.d("setPanel", "hidePanel2");
        if (isPanel2Shown()) {
            try {
                Fragment panel2 = getPanel2();
                getSupportFragmentManager().beginTransaction().remove(panel2).commit();
            } catch (IllegalArgumentException | IllegalStateException e) {
                e.printStackTrace();
            }
        }

        if (findViewById(getOuterPanel2LayoutResId()).getVisibility() != View.GONE) {
            LinearLayout frameContainer = findViewById(getOuterPanel2LayoutResId());

            try {
                FrameLayout frame = frameContainer.findViewById(getFramePanel2ResId());
                frame.removeAllViews();
            } catch (Exception ignored) {

            }

            frameContainer.setVisibility(View.GONE);

            getTabletAdditionalToolbar2().setVisibility(View.GONE);
        }
    }

    /**
     * Only makes the column and its toolbar visible; it adds no fragment.
     */
    @Override
    public void showPanel2() {
        Logger.d("setPanel", "showPanel2");
        findViewById(getOuterPanel2LayoutResId()).setVisibility(View.VISIBLE);
        getTabletAdditionalToolbar2().setVisibility(View.VISIBLE);
    }

    /**
     * Looks up the same view id as getTabletMainToolbar1.
     */
    @Override
    public ToolbarLayoutView getToolbar1() {
        return findViewById(getToolbar1ResId());
    }


    @Override
    public View getOneToolbarContainer() {
        return findViewById(getToolbarContainerResId());
    }

    @Override
    public ToolbarLayoutView getTabletMainToolbar1() {
        return findViewById(getToolbar1ResId());
    }

    @Override
    public ToolbarLayoutView getTabletMainToolbar2() {
        return findViewById(getToolbar2ResId());
    }

    @Override
    public ToolbarLayoutView getTabletAdditionalToolbar1() {
        return findViewById(getAdditionalToolbar1ResId());
    }

    @Override
    public ToolbarLayoutView getTabletAdditionalToolbar2() {
        return findViewById(getAdditionalToolbar2ResId());
    }

    /**
     * Acts only when both additional toolbars exist, clearing their navigation and menus together.
     */
    @Override
    public void cleanAdditionalToolbars() {
        if (getTabletAdditionalToolbar1() != null && getTabletAdditionalToolbar2() != null) {
            getTabletAdditionalToolbar1().setNavigation(null, null);
            getTabletAdditionalToolbar2().setNavigation(null, null);
            getTabletAdditionalToolbar1().getMenu().clear();
            getTabletAdditionalToolbar2().getMenu().clear();
        }
    }


    /**
     * Presses within 400 ms of a handled press are dropped. With presses at 0, 150 and 500 ms, the
     * first is handled, the second dropped and the third handled.
     */
    @Override
    public void onBackPressed() {
        if (isBackPressDelay) {
            return;
        }
        isBackPressDelay = true;
        backPressLocker.sendEmptyMessageDelayed(1, 400);
        if (!handleBackPressed()) {
            onBackPressedNotHandled();
        }
    }

    /**
     * Calls during onBackPressed() event
     */
    abstract public void onBackPressedNotHandled();

    /**
     * Offers the press to the panel fragments first, then defers it during a panel 2 load, then
     * pops the back stack or removes panel 2. A false result sends it to onBackPressedNotHandled.
     */
    protected boolean handleBackPressed() {
        boolean isHandle;

        // Large screens ask panel 2, then panel 1. Small screens ask panel 1 only when no panel 2
        // is shown, because panel 1 is hidden beneath it.
        if (isLargeScreen()) {
            if (getPanel2() != null && getPanel2() instanceof OnBackPressedInteraction
                    && ((OnBackPressedInteraction) getPanel2()).onBackPressed()) {
                return true;
            }

            if (getPanel1() != null && getPanel1() instanceof OnBackPressedInteraction
                    && ((OnBackPressedInteraction) getPanel1()).onBackPressed()) {
                return true;
            }

        } else {
            if (getPanel2() != null && getPanel2() instanceof OnBackPressedInteraction
                    && ((OnBackPressedInteraction) getPanel2()).onBackPressed()) {
                return true;
            }

            if (!this.isPanel2Shown() && getPanel1() != null &&
                    getPanel1() instanceof OnBackPressedInteraction
                    && ((OnBackPressedInteraction) getPanel1()).onBackPressed()) {
                return true;
            }
        }

        // The press is consumed now and replayed by setPanel2's delayed callback once the load
        // finishes.
        if (isPanel2LoadRunning) {
            isNeedPostOnBackPressedCall = true;
            isHandle = true;

        } else if (isLargeScreen()) { //tablet mode
            Fragment panel1;
            panel1 = getPanel1();
            if (panel1 != null) {


                // With zero or one back stack entries the press is left to the subclass. With two
                // entries, one is popped and the press counts as handled; the next press then sees
                // one entry and returns false.
                int entryCount = getSupportFragmentManager().getBackStackEntryCount();
                if (entryCount == 1) {
                    return false;
                } else if (entryCount == 0) {
                    return false;
                }
                getSupportFragmentManager().popBackStackImmediate();

                // After the pop, the restored panel 1 decides the panel 2 column's visibility,
                // using the same rule as setPanel1.
                if (getPanel1() instanceof FullscreenPanel1) {
                    findViewById(getOuterPanel2LayoutResId()).setVisibility(View.GONE);
                    getTabletAdditionalToolbar2().setVisibility(View.GONE);
                } else if (getPanel1() instanceof FullscreenOptionalPanel1 &&
                        ((FullscreenOptionalPanel1) getPanel1()).isNeedFullScreenMode()) {
                    findViewById(getOuterPanel2LayoutResId()).setVisibility(View.GONE);
                    getTabletAdditionalToolbar2().setVisibility(View.GONE);
                } else {
                    findViewById(getOuterPanel2LayoutResId()).setVisibility(View.VISIBLE);
                    getTabletAdditionalToolbar2().setVisibility(View.VISIBLE);
                }

                isHandle = true;


            } else {
                isHandle = false;
            }
        } else { //phone mode
            forceShowToolbars();

            // Panel 2 leaves by one of two routes: a pop when the top back stack entry's name
            // contains the PANEL_2 tag name, otherwise an exit animation that removes it by hand.
            if (this.isPanel2Shown()) {
                isPanel2Running = true;
                final FragmentManager fragmentManager = this.getSupportFragmentManager();

                boolean isCatchInBackstack = false;
                int index = fragmentManager.getBackStackEntryCount();
                if (index != 0) {
                    FragmentManager.BackStackEntry bsEntry = fragmentManager.getBackStackEntryAt(index - 1);
                    if (bsEntry != null && bsEntry.getName().contains(TAG.PANEL_2.name())) {
                        Logger.d("bsEntry", "bsEntry.name" + bsEntry.getName());
                        fragmentManager.popBackStackImmediate();
                        isPanel2Running = false;
                        isCatchInBackstack = true;
                    }
                }

                // Panel 2 was not on top of the back stack, so it is animated out to the right and
                // removed in the animation listener.
                if (!isCatchInBackstack) {
                    final Animation animation = AnimationUtils.loadAnimation(getActivity(),
                            R.anim.exit_to_right);

                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            // At the start of the animation, panel 1's layout is made visible
                            // behind the sliding panel 2, and its toolbar is redrawn 5 ms later.
                            if (getPanel1() != null && getPanel1().isAdded()) {
                                if (findViewById(getOuterPanel1LayoutResId()).getVisibility()
                                        != View.VISIBLE) {

                                    new Handler().post(() -> findViewById(getOuterPanel1LayoutResId())
                                            .setVisibility(View.VISIBLE));
                                }
                                try {
                                    HandlerUtils.postDelayed(() -> {
                                        Fragment panel1 = getPanel1();
                                        if (panel1 instanceof BasePanelFragment) {
                                            ((BasePanelFragment) (panel1)).invalidateToolbar();
                                        } else if (panel1 instanceof BasePanelKtFragment) {
                                            ((BasePanelKtFragment) (panel1)).invalidateToolbar();
                                        }
                                    }, 5);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // At the end of the animation, panel 2's views are cleared and the
                            // fragment is removed. Ten ms later the running flag is cleared and
                            // panel 1 is refreshed and gets onPanelResume, the pair to the
                            // onPanelPause in setPanel2.
                            try {
                                FrameLayout panel2Frame = findViewById(getFramePanel2ResId());
                                if (panel2Frame != null && panel2Frame.getVisibility() == View.VISIBLE) {
                                    panel2Frame.removeAllViews();
                                }
                                getSupportFragmentManager().beginTransaction()
                                        .detach(getPanel2())
                                        .remove(getPanel2()).commitAllowingStateLoss();
                            } catch (IllegalArgumentException | IllegalStateException e) {
                                e.printStackTrace();
                            }

                            HandlerUtils.postDelayed(() -> {
                                isPanel2Running = false;
                                Fragment panel1 = getPanel1();
                                if (panel1 instanceof BasePanelFragment) {
                                    ((BasePanelFragment) (panel1)).invalidateContent();
                                    ((BasePanelFragment) (panel1)).onPanelResume();
                                } else if (panel1 instanceof BasePanelKtFragment) {
                                    ((BasePanelKtFragment) (panel1)).invalidateContent();
                                    ((BasePanelKtFragment) (panel1)).onPanelResume();
                                }
                            }, 10);

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });

                    // The animation starts in a posted runnable on panel 2's root view. Removal
                    // and the flag reset come from the listener, not from this method.
                    try {
                        if (isPanel2Shown()) {
                            final BasePanelsActivity activity = this;
                            new Handler().post(() -> {
                                Fragment panel2 = activity.getPanel2();
                                if (panel2 != null) {
                                    View view = panel2.getView();
                                    if (view != null) {
                                        view.startAnimation(animation);
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Reported as handled at once, though the removal finishes only after the
                // animation.
                isHandle = true;
            } else {
                // With no panel 2 shown, phone mode follows the same back stack count rule as
                // tablet mode.
                Fragment panel1 = getPanel1();
                if (panel1 != null) {

                    int entryCount = getSupportFragmentManager().getBackStackEntryCount();
                    if (entryCount == 1) {
                        return false;
                    } else if (entryCount == 0) {
                        return false;
                    }
                    getSupportFragmentManager().popBackStackImmediate();
                    isHandle = true;
                } else {
                    isHandle = false;
                }
            }
        }
        return isHandle;
    }

    /**
     * Returns two toolbars, primary then secondary, for the given mode. getActivity returns this
     * activity by default, which implements both tablet interfaces, so the getToolbar1 fallbacks
     * apply only if getActivity is overridden. A mode not listed leaves both slots null.
     */
    @Override
    public ToolbarLayoutView[] getActualToolbarsByPanelMode(RxPanelHelper.MODE mode) {
        ToolbarLayoutView[] toolbars = new ToolbarLayoutView[2];
        switch (mode) {
            case HORIZONTAL_TABLET_PANEL_1: {
                if (getActivity() instanceof TabletMainToolbarsInteraction) {
                    toolbars[0] = getTabletMainToolbar1();
                    toolbars[1] = getTabletMainToolbar2();
                } else {
                    toolbars[0] = getToolbar1();
                    toolbars[1] = getToolbar1();
                }
                break;
            }
            case HORIZONTAL_TABLET_PANEL_2: {
                if (getActivity() instanceof TabletAdditionalToolbarsInteraction) {
                    toolbars[0] = getTabletAdditionalToolbar1();
                    toolbars[1] = getTabletAdditionalToolbar2();
                } else {
                    toolbars[0] = getToolbar1();
                    toolbars[1] = getToolbar1();
                }
                break;
            }
            // Both portrait tablet modes use main toolbar 1 in both slots.
            case PORTRAIT_TABLET_PANEL_1: {
                if (getActivity() instanceof TabletMainToolbarsInteraction) {
                    toolbars[0] = getTabletMainToolbar1();
                    toolbars[1] = getTabletMainToolbar1();
                } else {
                    toolbars[0] = getToolbar1();
                    toolbars[1] = getToolbar1();
                }
                break;
            }
            case PORTRAIT_TABLET_PANEL_2: {
                if (getActivity() instanceof TabletMainToolbarsInteraction) {
                    toolbars[0] = getTabletMainToolbar1();
                    toolbars[1] = getTabletMainToolbar1();
                } else {
                    toolbars[0] = getToolbar1();
                    toolbars[1] = getToolbar1();
                }
                break;
            }
            case STANDALONE: {
                toolbars[0] = getToolbar1();
                toolbars[1] = getToolbar1();
                break;
            }
        }
        return toolbars;
    }

    /**
     * Reports the flag, which is updated in posted runnables and can lag the visible state.
     */
    @Override
    public boolean isToolbarsContainerVisible() {
        return isToolbarsVisible;
    }

    /**
     * The toolbar container is shown again whenever the activity comes back from being stopped.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        forceShowToolbars();
    }

    /**
     * Posted, so it runs after the current work; a missing shadow view is skipped.
     */
    protected void forceShowToolbarShadow() {
        final BasePanelsActivity activity = this;

        HandlerUtils.post(() -> {
            View toolbarShadow = activity.getToolbarShadow();
            if (toolbarShadow != null && toolbarShadow.getVisibility() != View.VISIBLE) {
                toolbarShadow.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Clearing the flag first lets showToolbars pass its guard, so the container is animated back
     * to translationY 0 even when it was believed visible; all of this runs 10 ms later.
     */
    @Override
    public void forceShowToolbars() {
        final BasePanelsActivity activity = this;
        HandlerUtils.postDelayed(() -> {
            isToolbarsVisible = false;
            activity.showToolbars();
        }, 10);
    }

    /**
     * Does nothing on tablets. The flag changes only inside the post, so two calls before it runs
     * both pass the guard and both animate to the same target.
     */
    @Override
    public void showToolbars() {
        if (!isTablet()) {
            if (!isToolbarsVisible) {
                final BasePanelsActivity activity = this;
                HandlerUtils.post(() -> {
                    isToolbarsVisible = true;
                    View toolbarContainer = activity.getOneToolbarContainer();
                    if (toolbarContainer != null) {
                        toolbarContainer.animate()
                                .translationY(0)
                                .setInterpolator(new DecelerateInterpolator(2));
                    }
                });
            }
        }
    }

    /**
     * Slides the container up by its own height: with a 56 px container, translationY becomes -56
     * and the container ends just above its original top.
     */
    @Override
    public void hideToolbars() {
        if (!isTablet()) {
            if (isToolbarsVisible) {
                final BasePanelsActivity activity = this;
                HandlerUtils.post(() -> {
                    isToolbarsVisible = false;
                    View toolbarContainer = activity.getOneToolbarContainer();
                    if (toolbarContainer != null) {
                        toolbarContainer.animate()
                                .translationY(-toolbarContainer.getHeight())
                                .setInterpolator(new AccelerateInterpolator(2));
                    }
                });
            }
        }
    }

    /**
     * The layout and the view ids inside it. The outer panel 2 layout and additional toolbar 2 are
     * used without null checks in several places, so the layout must contain them.
     */
    public abstract int getLayoutResId();

    public abstract int getToolbarContainerResId();

    public abstract int getFramePanel1ResId();

    public abstract int getOuterPanel1LayoutResId();

    public abstract int getFramePanel2ResId();

    public abstract int getOuterPanel2LayoutResId();

    public abstract int getToolbar1ResId();

    public abstract int getToolbar2ResId();

    public abstract int getAdditionalToolbar1ResId();

    public abstract int getAdditionalToolbar2ResId();

    /**
     * Null when the layout has no such view; forceShowToolbarShadow checks for that.
     */
    @Override
    public View getToolbarShadow() {
        return findViewById(getToolbarShadowResId());
    }

    public abstract int getToolbarShadowResId();
}
