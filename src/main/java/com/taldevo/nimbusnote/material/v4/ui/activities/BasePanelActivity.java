/*
 * Hosts up to two fragment panels in one activity and keeps their containers, back stack and
 * toolbars consistent. The fragments are found in the support FragmentManager by the tags PANEL_1
 * and PANEL_2. On large screens the two outer panel layouts sit side by side, while on other
 * screens panel 2 covers panel 1 by hiding panel 1's outer layout. Panels are placed with
 * setPanel1, setPanel2 and setTwoPanels, and onBackPressed removes them again through
 * handleBackPressed. Three boolean fields let back presses cooperate with a panel 2 transition
 * that is still under way, and a fourth tracks whether the phone toolbar container is shown.
 */
package com.taldevo.nimbusnote.material.v4.ui.activities;

import ablack13.blackhole_core.interaction.OnBackPressedInteraction;
import ablack13.blackhole_core.utils.DeviceUtils;
import ablack13.blackhole_core.utils.Logger;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import co.lorretia.nimbusnote.fragment.BasePanelKtFragment;
import co.lorretia.nimbusnote.fragment.notes.NotesFragment;
import co.lorretia.nimbusnote.fragment.notes.NotesView;

import com.bvblogic.nimbusnote.R;
import com.crashlytics.android.Crashlytics;
import com.taldevo.nimbusnote.core.NimbusActivity;
import com.taldevo.nimbusnote.material.v4.callbacks.interactions.ToolbarShadowInteraction;
import com.taldevo.nimbusnote.material.v4.interactions.ActualToolbarsInteraction;
import com.taldevo.nimbusnote.material.v4.interactions.MultiPanelInteraction;
import com.taldevo.nimbusnote.material.v4.interactions.OneToolbarInteraction;
import com.taldevo.nimbusnote.material.v4.interactions.PreloadContentInteraction;
import com.taldevo.nimbusnote.material.v4.interactions.TabletAdditionalToolbarsInteraction;
import com.taldevo.nimbusnote.material.v4.interactions.TabletMainToolbarsInteraction;
import com.taldevo.nimbusnote.material.v4.interactions.ToolbarsStateInteraction;
import com.taldevo.nimbusnote.material.v4.rx.RxPanelHelper;
import com.taldevo.nimbusnote.material.v4.ui.fragments.BaseFragment;
import com.taldevo.nimbusnote.material.v4.ui.fragments.BasePanelFragment;
import com.taldevo.nimbusnote.material.v4.ui.fragments.preview.PreviewNoteFragment;
import com.taldevo.nimbusnote.material.v4.ui.views.ToolbarLayoutView;
import com.taldevo.nimbusnote.material.v4.utils.HandlerUtils;

/**
 * Subclasses supply every layout and view id through the abstract getters and decide what happens
 * when back is not consumed here. The implemented interfaces are served from this activity's own
 * views and fragment manager.
 */
public abstract class BasePanelActivity extends NimbusActivity implements MultiPanelInteraction, OneToolbarInteraction,
        TabletMainToolbarsInteraction, TabletAdditionalToolbarsInteraction, ActualToolbarsInteraction, ToolbarsStateInteraction,
        ToolbarShadowInteraction {
    /**
     * True while panel 2 is being added or removed. It is set by setPanel2(Fragment), setTwoPanels
     * and the small-screen back path, and cleared when that transition finishes or throws.
     */
    private boolean isPanel2Running;
    /**
     * Set when back is pressed while a setPanel2 load is running. The small-screen delayed block
     * in setPanel2 consumes it and replays onBackPressed.
     */
    private boolean isNeedPostOnBackPressedCall;
    /**
     * Set at the start of setPanel2 and cleared on every exit of its posted block; while true,
     * handleBackPressed defers back presses.
     */
    private boolean isPanel2LoadRunning;
    /**
     * Starts true, matching a container that is shown at rest; showToolbars and hideToolbars only
     * flip it inside their posted blocks.
     */
    private boolean isToolbarsVisible = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain every view whose id the getters return, because many
        // findViewById results below are dereferenced without a null check.
        setContentView(getLayoutResId());
        initUI();

        // After recreation the fragment manager has already re-added the panels, so the visibility
        // of the containers is restored here to match them.
        if (getPanel1() != null && getPanel1().isAdded()) {
            // A fullscreen panel 1 on a large screen hides the panel 2 column and its additional
            // toolbar. A FullscreenOptionalPanel1 does so only when isNeedFullScreenMode returns
            // true.
            if (getPanel1() instanceof MultiPanelInteraction.FullscreenPanel1 && isLargeScreen()) {
                findViewById(getOuterPanel2LayoutResId()).setVisibility(View.GONE);
                getTabletAdditionalToolbar2().setVisibility(View.GONE);
            } else if (getPanel1() instanceof MultiPanelInteraction.FullscreenOptionalPanel1 && isLargeScreen()
                    && ((MultiPanelInteraction.FullscreenOptionalPanel1) getPanel1()).isNeedFullScreenMode()) {
                findViewById(getOuterPanel2LayoutResId()).setVisibility(View.GONE);
                getTabletAdditionalToolbar2().setVisibility(View.GONE);
            }
        }
        Fragment panel2 = getPanel2();
        // On small screens a restored panel 2 covers the screen, so panel 1's outer layout is
        // hidden, as setPanel2's delayed block would have done.
        if (!isLargeScreen() && panel2 != null && panel2.isAdded()) {
            findViewById(getOuterPanel1LayoutResId()).setVisibility(View.GONE);
        }
    }

    /**
     * Empty hook that runs after setContentView and before the panel checks. It is
     * package-private, so only subclasses in the same package can override it.
     */
    void initUI() {

    }

    /**
     * Passed to setContentView in onCreate.
     */
    public abstract int getLayoutResId();

    /**
     * Frame into which panel 1's fragment is placed with replace.
     */
    public abstract int getFramePanel1ResId();

    /**
     * Frame into which panel 2's fragment is placed; its child views are also removed directly
     * before panel 2 is dropped.
     */
    public abstract int getFramePanel2ResId();

    /**
     * Outer wrapper around panel 1 whose visibility is toggled to show or cover panel 1 on small
     * screens.
     */
    public abstract int getOuterPanel1LayoutResId();

    /**
     * Outer wrapper around panel 2 that forms the second column on large screens and is shown or
     * hidden with the additional toolbar 2.
     */
    public abstract int getOuterPanel2LayoutResId();

    /**
     * Container that hideToolbars and showToolbars slide up and down on non-tablets.
     */
    public abstract int getToolbarContainerResId();

    public abstract int getToolbar1ResId();

    public abstract int getToolbar2ResId();

    public abstract int getAdditionalToolbar1ResId();

    public abstract int getAdditionalToolbar2ResId();

    public abstract int getToolbarShadowResId();

    /**
     * Called by onBackPressed when handleBackPressed returns false, that is when no panel fragment
     * and no back stack pop consumed the press.
     */
    public abstract void onBackPressedNotHandled();

    /**
     * Returns this activity. It serves as the context for loading the exit animation and as the
     * subject of the instanceof checks in getActualToolbarsByPanelMode.
     */
    public Activity getActivity() {
        return this;
    }

    @Override
    public void setPanel1(Fragment panel1) {
        // Panel 1 changes made through this overload always get a back stack entry.
        setPanel1(panel1, true);
    }

    @Override
    public void setPanel1(@NonNull final Fragment panel1, final boolean isNeedAddToBackStack) {
        // Both toolbar calls post their work, so the toolbars are reshown around the same time as
        // the posted panel swap below.
        forceShowToolbarShadow();
        forceShowToolbars();
        HandlerUtils.post(() -> {

            // setPanel2 may have hidden panel 1's outer layout on a small screen, so it is made
            // visible before the new fragment goes in.
            if (!isLargeScreen()) {
                View panel = findViewById(getOuterPanel1LayoutResId());
                if (panel != null && panel.getVisibility() != View.VISIBLE) {
                    panel.setVisibility(View.VISIBLE);
                }
            }

            // A NotesFragment in ALL_NOTES mode pops the whole back stack first. A missing
            // argument_mode key counts as ALL_NOTES, but a NotesFragment without any arguments
            // bundle skips this step.
            if (panel1 instanceof NotesFragment && panel1.getArguments() != null &&
                    panel1.getArguments().getString("argument_mode", NotesView.MODE.ALL_NOTES.name()).equals(NotesView.MODE.ALL_NOTES.name())) {
                try {
                    // Passing a null name with POP_BACK_STACK_INCLUSIVE pops every entry. This is
                    // not the immediate variant, so the pop is queued ahead of the transactions
                    // committed below.
                    getSupportFragmentManager().popBackStack(
                            null,
                            FragmentManager.POP_BACK_STACK_INCLUSIVE);
                } catch (IllegalStateException e) {
                    // popBackStack throws IllegalStateException after the state has been saved;
                    // the exception is reported to Crashlytics instead of crashing.
                    Crashlytics.logException(e);
                }
            }

            try {
                // Any existing panel 2 is torn down before panel 1 changes: a preview shows its
                // stub, the additional toolbars lose their navigation and menus, and the frame's
                // views are cleared.
                final Fragment panel2 = getPanel2();
                if (panel2 != null) {
                    if (panel2 instanceof PreviewNoteFragment) {
                        ((PreviewNoteFragment) panel2).showStubView();
                    }
                    cleanAdditionalToolbars();
                    FrameLayout panel2FrameLayout = findViewById(getFramePanel2ResId());
                    if (panel2FrameLayout != null && panel2FrameLayout.getVisibility() == View.VISIBLE) {
                        panel2FrameLayout.removeAllViews();
                    }
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.detach(panel2);
                    transaction.remove(panel2);
                    transaction.commit();
                    // Executing right away makes sure panel 2 is gone before the panel 1 replace
                    // below is committed.
                    getSupportFragmentManager().executePendingTransactions();
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
                }
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // The PANEL_1 tag is how getPanel1 finds this fragment later.
                transaction.replace(getFramePanel1ResId(), panel1, MultiPanelInteraction.TAG.PANEL_1.name());
                if (isNeedAddToBackStack) {
                    // Entry names take the form class name + "_PANEL_1" + hashCode, for example
                    // "a.b.NotesFragment_PANEL_1" followed by the digits. Because of this,
                    // handleBackPressed's search for "PANEL_2" does not pick up panel 1 entries.
                    transaction.addToBackStack(panel1.getClass().getName() + "_" + MultiPanelInteraction.TAG.PANEL_1.name() + panel1.hashCode());
                }
                // The commit is skipped once the activity is destroyed, and the column visibility
                // below is still applied.
                if (!BasePanelActivity.this.isDestroyed())
                    transaction.commit();
                // On large screens the panel 2 column follows the new panel 1: it is hidden for a
                // fullscreen panel, and otherwise shown if it was hidden.
                if (isLargeScreen()) {
                    if (panel1 instanceof MultiPanelInteraction.FullscreenPanel1) {
                        findViewById(getOuterPanel2LayoutResId()).setVisibility(View.GONE);
                        getTabletAdditionalToolbar2().setVisibility(View.GONE);
                    } else if (panel1 instanceof MultiPanelInteraction.FullscreenOptionalPanel1
                            && ((FullscreenOptionalPanel1) panel1).isNeedFullScreenMode()) {
                        findViewById(getOuterPanel2LayoutResId()).setVisibility(View.GONE);
                        getTabletAdditionalToolbar2().setVisibility(View.GONE);
                    } else if (findViewById(getOuterPanel2LayoutResId()).getVisibility() != View.VISIBLE) {
                        findViewById(getOuterPanel2LayoutResId()).setVisibility(View.VISIBLE);
                        getTabletAdditionalToolbar2().setVisibility(View.VISIBLE);
                    }
                }
            } catch (IllegalArgumentException | IllegalStateException e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }

        });
    }

    @Override
    public void setPanel2(@NonNull final Fragment panel2) {
        Logger.d("setPanel", "setPanel2::" + panel2.getClass().getName());
        // The flag is raised before delegating, because the two-argument overload does not set it;
        // it is cleared inside that overload's posted block.
        isPanel2Running = true;
        // No back stack entry is added, so on small screens a panel 2 placed this way leaves
        // through the exit animation in handleBackPressed rather than a pop.
        setPanel2(panel2, false);
    }

    @Override
    public void setPanel2(final Fragment panel2, final boolean isNeedAddToBackStack) {
        // Raised before the block is posted, so a back press that arrives before the block
        // finishes is deferred by handleBackPressed.
        isPanel2LoadRunning = true;
        forceShowToolbarShadow();
        forceShowToolbars();
        // The current preview switches to its stub view right away, before the replace runs.
        if (getPanel2() != null && getPanel2() instanceof PreviewNoteFragment) {
            ((PreviewNoteFragment) getPanel2()).showStubView();
        }
        HandlerUtils.post(() -> {
            try {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // The arguments are enter, exit, popEnter and popExit: panel 2 slides in from the
                // right and slides out to the right when popped, and the other two have no
                // animation.
                transaction.setCustomAnimations(R.anim.slide_in_right, 0, 0, R.anim.slide_out_right);
                transaction.replace(getFramePanel2ResId(), panel2, MultiPanelInteraction.TAG.PANEL_2.name());
                if (isNeedAddToBackStack) {
                    // Only entries named with "PANEL_2" are popped by the small-screen branch of
                    // handleBackPressed.
                    transaction.addToBackStack(panel2.getClass().getName() + "_" + MultiPanelInteraction.TAG.PANEL_2.name() + panel2.hashCode());
                }
                transaction.commit();
                // executePendingTransactions returns true only if something was executed. Only
                // then does a small screen hide panel 1 after 300 ms, letting the slide-in finish
                // first.
                if (!isLargeScreen() && getSupportFragmentManager().executePendingTransactions()) {
                    // hide panel 1 after a short delay, once panel 2 is in place
                    new Handler().postDelayed(() -> {
                        if (findViewById(getOuterPanel1LayoutResId()).getVisibility() != View.GONE) {
                            // Panel 1 is paused only if it is a BasePanelFragment, and this
                            // happens before its layout is hidden.
                            if (getPanel1() instanceof BasePanelFragment)
                                ((BasePanelFragment) getPanel1()).onPanelPause();
                            findViewById(getOuterPanel1LayoutResId()).setVisibility(View.GONE);
                        }
                        isPanel2LoadRunning = false;
                        isPanel2Running = false;
                        // A back press deferred during the load is replayed once, now that the
                        // flags are clear, so it goes through the normal back handling.
                        if (isNeedPostOnBackPressedCall) {
                            isNeedPostOnBackPressedCall = false;
                            onBackPressed();
                        }
                    }, 300);
                } else {
                    // Large screens, or a commit with nothing executed, clear both flags at once
                    // without the delay.
                    isPanel2Running = false;
                    isPanel2LoadRunning = false;
                }

            } catch (IllegalArgumentException | IllegalStateException e) {
                // Flags are cleared on failure too; otherwise every later back press would be
                // deferred.
                isPanel2Running = false;
                isPanel2LoadRunning = false;
                e.printStackTrace();
            }
            // This runs even after a caught exception, so the panel 2 column on a large screen
            // becomes visible whether or not the replace succeeded.
            if (isLargeScreen() && findViewById(getOuterPanel2LayoutResId()).getVisibility() != View.VISIBLE) {
                findViewById(getOuterPanel2LayoutResId()).setVisibility(View.VISIBLE);
                getTabletAdditionalToolbar2().setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void setTwoPanels(BaseFragment panel1, final BaseFragment panel2) {
        forceShowToolbars();
        if (DeviceUtils.isLargeScreen(BasePanelActivity.this)) {
            try {
                // A panel 1 that can preload content is told to do so before it is attached.
                if (panel1 instanceof PreloadContentInteraction) {
                    ((PreloadContentInteraction) panel1).setPreloadContent(true);
                }
                FragmentTransaction transPanel1 = getSupportFragmentManager().beginTransaction();
                transPanel1.replace(getFramePanel1ResId(), panel1, MultiPanelInteraction.TAG.PANEL_1.name());
                transPanel1.addToBackStack(panel1.getClass().getName() + "_" + MultiPanelInteraction.TAG.PANEL_1.name() + panel1.hashCode());
                // commitAllowingStateLoss does not throw if the state was already saved, unlike
                // the plain commit used elsewhere.
                transPanel1.commitAllowingStateLoss();
                if (getSupportFragmentManager().executePendingTransactions()) {

                    // On large screens panel 2 is placed synchronously, so the running flag is
                    // true only during this block.
                    isPanel2Running = true;
                    FragmentTransaction transPanel2 = getSupportFragmentManager().beginTransaction();
                    // Only popExit is animated, and panel 2 gets no enter animation.
                    transPanel2.setCustomAnimations(0, 0, 0, R.anim.slide_out_right);
                    transPanel2.replace(getFramePanel2ResId(), panel2, MultiPanelInteraction.TAG.PANEL_2.name());
                    transPanel2.commitAllowingStateLoss();
                    getSupportFragmentManager().executePendingTransactions();
                    isPanel2Running = false;
                }
            } catch (IllegalArgumentException | IllegalStateException e) {
                e.printStackTrace();
            }
        } else {
            try {

                if (panel1 instanceof PreloadContentInteraction) {
                    ((PreloadContentInteraction) panel1).setPreloadContent(true);
                }
                FragmentTransaction transPanel1 = getSupportFragmentManager().beginTransaction();
                transPanel1.replace(getFramePanel1ResId(), panel1, MultiPanelInteraction.TAG.PANEL_1.name());
                transPanel1.addToBackStack(panel1.getClass().getName() + "_" + MultiPanelInteraction.TAG.PANEL_1.name() + panel1.hashCode());
                transPanel1.commitAllowingStateLoss();
                if (getSupportFragmentManager().executePendingTransactions()) {

                    // The flag stays true for the 200 ms delay and is cleared after panel 2's
                    // transaction has executed.
                    isPanel2Running = true;
                    HandlerUtils.postDelayed(() -> {
                        FragmentTransaction transPanel21 = getSupportFragmentManager().beginTransaction();
                        transPanel21.setCustomAnimations(0, 0, 0, R.anim.slide_out_right);
                        transPanel21.replace(getFramePanel2ResId(), panel2, MultiPanelInteraction.TAG.PANEL_2.name());
                        // This delayed transaction uses a plain commit, which throws if the state
                        // has been saved by then. It runs inside the posted block, outside the try
                        // around it.
                        transPanel21.commit();
                        getSupportFragmentManager().executePendingTransactions();
                        isPanel2Running = false;
                    }, 200);
                }
            } catch (IllegalArgumentException | IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean isFragmentInPanel1(Fragment fragment) {
        Logger.d("setPanel", "isFragmentInPanel1::" + fragment.getClass().getName());
        Fragment panel1 = getPanel1();
        return panel1 != null && fragment != null && panel1.isAdded()
                && panel1.getClass().getName().equals(fragment.getClass().getName());
    }

    @Override
    public boolean isFragmentInPanel2(Fragment fragment) {
        Logger.d("setPane", "isFragmentInPanel2::" + fragment.getClass().getName());
        Fragment panel2 = getPanel2();
        return panel2 != null && fragment != null && panel2.isAdded()
                && panel2.getClass().getName().equals(fragment.getClass().getName());
    }

    @Override
    public boolean isPanel2Shown() {
        Fragment panel2 = getPanel2();
        return panel2 != null && panel2.isAdded();
    }

    @Override
    public boolean isPanel2Running() {
        return isPanel2Running;
    }

    @Override
    public Fragment getPanel1() {
        return getSupportFragmentManager().findFragmentByTag(MultiPanelInteraction.TAG.PANEL_1.name());
    }

    @Override
    public Fragment getPanel2() {
        return getSupportFragmentManager().findFragmentByTag(MultiPanelInteraction.TAG.PANEL_2.name());
    }


    @Override
    public void hidePanel2() {
        Logger.d("setPanel", "hidePanel2");
        if (isPanel2Shown()) {
            try {
                Fragment panel2 = getPanel2();
                getSupportFragmentManager().beginTransaction().detach(panel2).remove(panel2).commit();
            } catch (IllegalArgumentException | IllegalStateException e) {
                e.printStackTrace();
            }
        }
        if (findViewById(getOuterPanel2LayoutResId()).getVisibility() != View.GONE) {
            findViewById(getOuterPanel2LayoutResId()).setVisibility(View.GONE);
            getTabletAdditionalToolbar2().setVisibility(View.GONE);
        }
    }

    @Override
    public void showPanel2() {
        Logger.d("setPanel", "showPanel2");
        findViewById(getOuterPanel2LayoutResId()).setVisibility(View.VISIBLE);
        getTabletAdditionalToolbar2().setVisibility(View.VISIBLE);
    }

    @Override
    public ToolbarLayoutView getToolbar1() {
        return (ToolbarLayoutView) findViewById(getToolbar1ResId());
    }

    @Override
    public View getOneToolbarContainer() {
        return findViewById(getToolbarContainerResId());
    }

    @Override
    public ToolbarLayoutView getTabletMainToolbar1() {
        return (ToolbarLayoutView) findViewById(getToolbar1ResId());
    }

    @Override
    public ToolbarLayoutView getTabletMainToolbar2() {
        return (ToolbarLayoutView) findViewById(getToolbar2ResId());
    }

    @Override
    public ToolbarLayoutView getTabletAdditionalToolbar1() {
        return (ToolbarLayoutView) findViewById(getAdditionalToolbar1ResId());
    }

    @Override
    public ToolbarLayoutView getTabletAdditionalToolbar2() {
        return (ToolbarLayoutView) findViewById(getAdditionalToolbar2ResId());
    }

    @Override
    public void cleanAdditionalToolbars() {
        if (getTabletAdditionalToolbar1() != null && getTabletAdditionalToolbar2() != null) {
            getTabletAdditionalToolbar1().setNavigation(null, null);
            getTabletAdditionalToolbar2().setNavigation(null, null);
            getTabletAdditionalToolbar1().getMenu().clear();
            getTabletAdditionalToolbar2().getMenu().clear();
        }
    }

    @Override
    public void onBackPressed() {
        if (!handleBackPressed()) {
            onBackPressedNotHandled();
        }
    }

    protected boolean handleBackPressed() {
        // Panel fragments get the first chance. On large screens both are visible, so panel 2 is
        // asked first and then panel 1.
        if (isLargeScreen()) {
            if (getPanel2() != null && getPanel2() instanceof OnBackPressedInteraction && ((OnBackPressedInteraction) getPanel2()).onBackPressed()) {
                return true;
            }
            if (getPanel1() != null && getPanel1() instanceof OnBackPressedInteraction && ((OnBackPressedInteraction) getPanel1()).onBackPressed()) {
                return true;
            }
        } else {
            if (getPanel2() != null && getPanel2() instanceof OnBackPressedInteraction && ((OnBackPressedInteraction) getPanel2()).onBackPressed()) {
                return true;
            }
            // On small screens panel 1 is asked only when no panel 2 covers it.
            if (!isPanel2Shown() && getPanel1() != null && getPanel1() instanceof OnBackPressedInteraction && ((OnBackPressedInteraction) getPanel1()).onBackPressed()) {
                return true;
            }
        }


        boolean handled = false;
        // During a setPanel2 load the press is recorded and reported as handled; setPanel2 replays
        // it later.
        if (isPanel2LoadRunning) {
            isNeedPostOnBackPressedCall = true;
            handled = true;
        } else if (isLargeScreen()) {
            Fragment panel1 = getPanel1();

            if (panel1 != null) {
                // One entry is popped only when there are at least 2. With 0 or 1 entries the
                // press is unhandled and falls to onBackPressedNotHandled.
                int cBackStack = getSupportFragmentManager().getBackStackEntryCount();
                if (cBackStack != 1 && cBackStack != 0) {
                    getSupportFragmentManager().popBackStackImmediate();
                    // After the pop the new panel 1 decides the panel 2 column's visibility, using
                    // the same fullscreen rules as setPanel1.
                    if (getPanel1() instanceof MultiPanelInteraction.FullscreenPanel1) {
                        findViewById(R.id.ll_panel_2).setVisibility(View.GONE);
                        getTabletAdditionalToolbar2().setVisibility(View.GONE);
                    } else if (getPanel1() instanceof MultiPanelInteraction.FullscreenOptionalPanel1
                            && ((MultiPanelInteraction.FullscreenOptionalPanel1) getPanel1()).isNeedFullScreenMode()) {
                        findViewById(R.id.ll_panel_2).setVisibility(View.GONE);
                        getTabletAdditionalToolbar2().setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.ll_panel_2).setVisibility(View.VISIBLE);
                        getTabletAdditionalToolbar2().setVisibility(View.VISIBLE);
                    }
                    handled = true;
                }
            }

        } else {
            // Toolbars are reshown before panel 2 is closed or the back stack is popped.
            forceShowToolbars();
            if (isPanel2Shown()) {
                // The press counts as handled as soon as panel 2 is shown, even though the
                // animated removal finishes later.
                handled = true;
                isPanel2Running = true;
                boolean isCatchInBackstack = false;
                int bsCount = getSupportFragmentManager().getBackStackEntryCount();
                if (bsCount != 0) {
                    // Only the top entry is checked. A name containing "PANEL_2" comes from
                    // setPanel2 with a back stack entry, so popping it removes panel 2 at once,
                    // with its slide_out_right animation.
                    FragmentManager.BackStackEntry bsEntry = getSupportFragmentManager().getBackStackEntryAt(bsCount - 1);
                    if (bsEntry != null && bsEntry.getName().contains(MultiPanelInteraction.TAG.PANEL_2.name())) {
                        Logger.d("bsEntry", "bsEntry.name" + bsEntry.getName());
                        getSupportFragmentManager().popBackStackImmediate();
                        isPanel2Running = false;
                        isCatchInBackstack = true;
                    }
                }
                // A panel 2 without a back stack entry is animated out instead. The listener
                // reveals panel 1 when the animation starts and removes panel 2 when it ends.
                if (!isCatchInBackstack) {
                    Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.exit_to_right);
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            if (getPanel1() != null && getPanel1().isAdded()) {
                                if (BasePanelActivity.this.findViewById(getOuterPanel1LayoutResId()).getVisibility() != View.VISIBLE) {
                                    // Panel 1's layout is made visible on the next pass of this
                                    // thread's looper, so it appears under the sliding panel 2.
                                    new Handler().post(() -> BasePanelActivity.this.findViewById(getOuterPanel1LayoutResId()).setVisibility(View.VISIBLE));

                                }
                                try {
                                    // Panel 1's toolbar is refreshed shortly after it becomes
                                    // visible, for both fragment base types.
                                    HandlerUtils.postDelayed(() -> {
                                        Fragment panel1 = getPanel1();
                                        if (panel1 instanceof BasePanelFragment) {
                                            ((BasePanelFragment) panel1).invalidateToolbar();
                                        } else if (panel1 instanceof BasePanelKtFragment) {
                                            ((BasePanelKtFragment) panel1).invalidateToolbar();
                                        }
                                    }, 5);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            try {
                                FrameLayout panel2FrameLayout = BasePanelActivity.this.findViewById(getFramePanel2ResId());
                                if (panel2FrameLayout != null && panel2FrameLayout.getVisibility() == View.VISIBLE) {
                                    // Views in the frame are removed first, so nothing from panel
                                    // 2 stays drawn after the animation ends.
                                    panel2FrameLayout.removeAllViews();
                                }
                                // commitAllowingStateLoss does not throw when the animation ends
                                // after the state has been saved.
                                BasePanelActivity.this.getSupportFragmentManager().beginTransaction()
                                        .detach(getPanel2())
                                        .remove(getPanel2())
                                        .commitAllowingStateLoss();
                            } catch (IllegalArgumentException | IllegalStateException e) {
                                e.printStackTrace();
                            }
                            // The running flag is cleared 10 ms after removal, together with
                            // refreshing and resuming panel 1.
                            HandlerUtils.postDelayed(() -> {
                                isPanel2Running = false;
                                Fragment panel1 = getPanel1();
                                if (panel1 instanceof BasePanelFragment) {
                                    ((BasePanelFragment) panel1).invalidateContent();
                                    ((BasePanelFragment) panel1).onPanelResume();
                                } else if (panel1 instanceof BasePanelKtFragment) {
                                    ((BasePanelKtFragment) panel1).invalidateContent();
                                    ((BasePanelKtFragment) panel1).onPanelResume();
                                }
                            }, 10);

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    try {
                        if (isPanel2Shown()) {
                            // The animation starts on a later message and only if panel 2 still
                            // has a view at that point.
                            new Handler().post(() -> {
                                Fragment fragment = getPanel2();
                                if (fragment != null) {
                                    View view = fragment.getView();
                                    if (view != null) {
                                        view.startAnimation(anim);
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                        e.printStackTrace();
                    }
                }
            } else {
                Fragment panel1 = getPanel1();

                // With no panel 2 shown, the same at-least-two-entries rule applies as on large
                // screens, but without any column changes.
                if (panel1 != null) {
                    int cBackStack = getSupportFragmentManager().getBackStackEntryCount();
                    if (cBackStack != 1 && cBackStack != 0) {
                        getSupportFragmentManager().popBackStackImmediate();
                        handled = true;
                    }
                }
            }
        }
        return handled;
    }

    @Override
    public ToolbarLayoutView[] getActualToolbarsByPanelMode(RxPanelHelper.MODE mode) {
        ToolbarLayoutView[] toolbars = new ToolbarLayoutView[2];
        switch (mode) {
            case HORIZONTAL_TABLET_PANEL_1:
                if (getActivity() instanceof TabletMainToolbarsInteraction) {
                    toolbars[0] = getTabletMainToolbar1();
                    toolbars[1] = getTabletMainToolbar2();
                } else {
                    toolbars[0] = getToolbar1();
                    toolbars[1] = getToolbar1();
                }
                break;
            case HORIZONTAL_TABLET_PANEL_2:
                // The horizontal panel 2 layout uses the additional toolbars. The main toolbars
                // serve panel 1 layouts, and portrait layouts reuse main toolbar 1.
                if (getActivity() instanceof TabletAdditionalToolbarsInteraction) {
                    toolbars[0] = getTabletAdditionalToolbar1();
                    toolbars[1] = getTabletAdditionalToolbar2();
                } else {
                    toolbars[0] = getToolbar1();
                    toolbars[1] = getToolbar1();
                }
                break;
            case PORTRAIT_TABLET_PANEL_1:
                if (getActivity() instanceof TabletMainToolbarsInteraction) {
                    toolbars[0] = getTabletMainToolbar1();
                    toolbars[1] = getTabletMainToolbar1();
                } else {
                    toolbars[0] = getToolbar1();
                    toolbars[1] = getToolbar1();
                }
                break;
            case PORTRAIT_TABLET_PANEL_2:
                if (getActivity() instanceof TabletMainToolbarsInteraction) {
                    toolbars[0] = getTabletMainToolbar1();
                    toolbars[1] = getTabletMainToolbar1();
                } else {
                    toolbars[0] = getToolbar1();
                    toolbars[1] = getToolbar1();
                }
                break;
            case STANDALONE:
                toolbars[0] = getToolbar1();
                toolbars[1] = getToolbar1();
                break;
        }
        return toolbars;
    }

    @Override
    public boolean isToolbarsContainerVisible() {
        return isToolbarsVisible;
    }

    @Override
    protected void onRestart() {
        // Toolbars are forced back into view whenever the activity returns from the stopped state.
        super.onRestart();
        forceShowToolbars();
    }

    protected void forceShowToolbarShadow() {
        // Only a hidden shadow is made visible; a missing shadow view is ignored.
        HandlerUtils.post(() -> {
            View view = getToolbarShadow();
            if (view != null && view.getVisibility() != View.VISIBLE) {
                view.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void forceShowToolbars() {
        // Resetting the flag to false ensures that showToolbars' guard passes, so the container
        // animates back to 0 even if it was already marked visible.
        HandlerUtils.postDelayed(() -> {
            isToolbarsVisible = false;
            showToolbars();
        }, 10);
    }

    @Override
    public void showToolbars() {
        // Applies to non-tablets only. The flag is set inside the posted block, so two quick calls
        // can both pass this check.
        if (!isTablet() && !isToolbarsVisible) {
            HandlerUtils.post(() -> {
                isToolbarsVisible = true;
                View view = getOneToolbarContainer();
                if (view != null) {
                    // translationY 0 puts the container back at its layout position, and it
                    // decelerates in with factor 2.
                    view.animate()
                            .translationY(0)
                            .setInterpolator(new DecelerateInterpolator(2));
                }
            });
        }
    }

    @Override
    public void hideToolbars() {
        // Skipped on tablets and when the container is already marked hidden.
        if (!isTablet() && isToolbarsVisible) {
            HandlerUtils.post(() -> {
                isToolbarsVisible = false;
                View view = getOneToolbarContainer();
                if (view != null) {
                    // The container moves up by its own height, so a 56 px container goes to -56
                    // and sits just above the top edge. It accelerates out with factor 2.
                    view.animate()
                            .translationY(-view.getHeight())
                            .setInterpolator(new AccelerateInterpolator(2));
                }
            });
        }
    }

    @Override
    public View getToolbarShadow() {
        return findViewById(getToolbarShadowResId());
    }

}
