/*
 * Hosts a main content area and one side drawer, and drives both through fragment transactions.
 * The drawer is locked closed, so it opens and closes only through expandPanel and collapsePanel.
 * At construction the Behavior and Callbacks come from the hosting Activity when it implements
 * Viewer and Callbacks. The Behavior supplies the container ids and drawer view, and is told about
 * every panel change. Content fragments go into the main view and panel fragments into the drawer
 * frame, each added to the back stack under a tagged name that onBackPressed later searches to
 * decide what Back should undo.
 */
package com.taldevo.nimbusnote.material.v4.views.drawer_panel;

import ablack13.blackhole_core.utils.DeviceUtils;
import ablack13.blackhole_core.utils.Logger;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.crashlytics.android.Crashlytics;

public class DrawerPaneLayout extends DrawerLayout
        implements DrawerPaneLayoutApi.FullScreen, DrawerPaneLayoutApi {

    private final static String TAG_STR = "NimbusPaneLayout";
    private static final int MIN_DRAWER_MARGIN = 0;
    private FragmentManager fragmentManager;
    private boolean isLargeScreen;
    /**
     * Must be set, here or through setBehavior, before any panel method runs, because all of them
     * dereference it without a null check.
     */
    private DrawerPaneLayoutApi.Behavior behavior;

    private DrawerPaneLayoutApi.Callbacks callbacks;
    /**
     * View whose touches the drawer should not intercept; see onInterceptTouchEvent.
     */
    private android.view.View excludedView;

    /**
     * Scratch buffers reused by inViewInBounds on every intercepted touch, so no objects are
     * allocated per event.
     */
    private Rect outRect = new Rect();
    private int[] location = new int[2];

    public DrawerPaneLayout(Context context) {
        super(context);
        setup();
    }

    public DrawerPaneLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        requestDisallowInterceptTouchEvent(false);
        setup();
    }

    public DrawerPaneLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        requestDisallowInterceptTouchEvent(false);
        setup();
    }

    private void setup() {
        Logger.d("setup", "context::" + getContext());
        // The Behavior is read before the scrim check below, because showTransparentScrim needs
        // it; swapping these steps would leave the scrim at its default colour.
        isLargeScreen = DeviceUtils.isLargeScreen(getContext());
        if (getContext() instanceof Viewer) {
            setBehavior((((Viewer) getContext()).getNimbusPaneLayoutBehavior()));
        }

        if (getContext() instanceof Callbacks) {
            callbacks = (Callbacks) getContext();
        }
        // Locking closed stops edge swipes from opening the drawer, while programmatic open and
        // close still work.
        setDrawerLockMode(LOCK_MODE_LOCKED_CLOSED);

        if (behavior != null)
            if (behavior.showTransparentScrim())
                setScrimColor(Color.TRANSPARENT);

        setFocusableInTouchMode(false);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Both specs must be EXACTLY, because the layout's own size is taken straight from them
        // with no wrap-content handling.
        if (widthMode != MeasureSpec.EXACTLY || heightMode != MeasureSpec.EXACTLY) {
            throw new IllegalArgumentException(
                    "DrawerLayout must be measured with MeasureSpec.EXACTLY.");
        }

        setMeasuredDimension(widthSize, heightSize);

        int foundDrawers = 0;
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);

            if (child.getVisibility() == GONE) {
                continue;
            }

            LayoutParams lp = (LayoutParams) child.getLayoutParams();

            // A child with NO_GRAVITY is content and fills the layout less its margins, e.g. width
            // 1080 with 16 px margins on each side is measured at exactly 1048.
            if (isContentView(child)) {
                // Content views get measured at exactly the layout's size.
                final int contentWidthSpec = MeasureSpec.makeMeasureSpec(
                        widthSize - lp.leftMargin - lp.rightMargin, MeasureSpec.EXACTLY);
                final int contentHeightSpec = MeasureSpec.makeMeasureSpec(
                        heightSize - lp.topMargin - lp.bottomMargin, MeasureSpec.EXACTLY);
                child.measure(contentWidthSpec, contentHeightSpec);
            } else if (isDrawerView(child)) {
                final int childGravity = getDrawerViewGravity(child) & Gravity.HORIZONTAL_GRAVITY_MASK;
                if ((foundDrawers & childGravity) != 0) {
                    throw new IllegalStateException("Child drawer has absolute gravity " +
                            gravityToString(childGravity) + " but this" +
                            " already has a " +
                            "drawer view along that edge");
                }

                // MIN_DRAWER_MARGIN is 0, so a drawer asking for match_parent can span the whole
                // width rather than leaving an edge strip.
                final int drawerWidthSpec = getChildMeasureSpec(widthMeasureSpec,
                        MIN_DRAWER_MARGIN + lp.leftMargin + lp.rightMargin,
                        lp.width);
                final int drawerHeightSpec = getChildMeasureSpec(heightMeasureSpec,
                        lp.topMargin + lp.bottomMargin,
                        lp.height);
                child.measure(drawerWidthSpec, drawerHeightSpec);
            } else {
                throw new IllegalStateException("Child " + child + " at index " + i +
                        " does not have a valid layout_gravity - must be Gravity.LEFT, " +
                        "Gravity.RIGHT or Gravity.NO_GRAVITY");
            }
        }
    }

    private boolean isContentView(View child) {
        return ((LayoutParams) child.getLayoutParams()).gravity == Gravity.NO_GRAVITY;
    }

    @TargetApi(17)
    private boolean isDrawerView(View child) {
        final int gravity = ((LayoutParams) child.getLayoutParams()).gravity;
        // Relative gravity such as START is resolved against the child's layout direction, so
        // START counts as LEFT in left-to-right layouts and as RIGHT in right-to-left ones.
        final int absGravity = Gravity.getAbsoluteGravity(gravity, child.getLayoutDirection());
        return (absGravity & (Gravity.LEFT | Gravity.RIGHT)) != 0;
    }

    @TargetApi(17)
    private int getDrawerViewGravity(View drawerView) {
        final int gravity = ((LayoutParams) drawerView.getLayoutParams()).gravity;
        return Gravity.getAbsoluteGravity(gravity, drawerView.getLayoutDirection());
    }

    /**
     * Used only for the error message; a value that has neither edge bit is shown in hex.
     */
    private static String gravityToString(int gravity) {
        if ((gravity & Gravity.LEFT) == Gravity.LEFT) {
            return "LEFT";
        }
        if ((gravity & Gravity.RIGHT) == Gravity.RIGHT) {
            return "RIGHT";
        }
        return Integer.toHexString(gravity);
    }

    /**
     * Looked up once and cached; the context must be an AppCompatActivity, otherwise the cast
     * fails.
     */
    protected FragmentManager getSupportFragmentManager() {
        if (fragmentManager == null)
            fragmentManager = ((AppCompatActivity) getContext()).getSupportFragmentManager();
        return fragmentManager;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Touches on the excluded view are left to it.
        if (excludedView != null && inViewInBounds(excludedView, (int) ev.getRawX(), (int) ev.getRawY())) {
            return false;
        }
        // Any exception from the base class is taken as "don't intercept" rather than allowed to
        // abort touch dispatch.
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (Exception e) {
            return false;
        }
    }
    /**
     * Positions come from the view's place in its window. y must lie strictly inside the view's
     * height, and x only has to be right of its left edge.
     */
    private boolean inViewInBounds(View view, int x, int y) {
        view.getDrawingRect(outRect);
        view.getLocationInWindow(location);
        return (y > location[1])
                && (y < (location[1] + outRect.bottom))
                && (location[0] < x);
    }
    /**
     * The three deprecated overrides only delegate. Panel code goes through expandPanel,
     * collapsePanel and isPanelExpanded, which call these with the Behavior's drawer view.
     */
    @Deprecated
    @Override
    public void openDrawer(View drawerView) {
        super.openDrawer(drawerView);
    }

    @Override
    @Deprecated
    public boolean isDrawerOpen(View drawer) {
        return super.isDrawerOpen(drawer);
    }

    @Deprecated
    @Override
    public void closeDrawer(View drawerView) {
        super.closeDrawer(drawerView);
    }

    /**
     * Passing null removes the exclusion.
     */
    public void disablePanelScrollableOnView(View excludedView) {
        this.excludedView = excludedView;
    }

    /**
     * When the panel is open it is closed first, and the swap waits 350 ms for the close. The back
     * stack name is simple class name + PANEL_1 + hashCode, which onBackPressed matches by
     * substring. The try covers the collapse and the post; the posted work has its own try.
     */
    public void setContentFragment(Fragment fragment) {
        long delayTime = 0;
        try {
            if (isPanelExpanded()) {
                collapsePanel();
                delayTime = 350;
            }
            // The transaction is built and committed on the main thread, with state loss allowed.
            postDelayed(() -> {
                try {
                    // The Behavior is notified before the replace is committed into its main
                    // content container.
                    behavior.onMainContentChanged();
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(behavior.getMainContentViewId(), fragment, TAG.PANEL_1.name())
                            .addToBackStack(fragment.getClass().getSimpleName() + TAG.PANEL_1.name() + fragment.hashCode())
                            .commitAllowingStateLoss();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
            }, delayTime);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Uses the same naming scheme as content fragments but with PANEL_2, which is the marker the
     * collapsed-state branch of onBackPressed looks for.
     */
    public void setPanelFragment(Fragment fragment) {
        Thread thread = new Thread(() -> {
            try {
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(behavior.getDrawerFrameId(), fragment, TAG.PANEL_2.name())
                        .addToBackStack(fragment.getClass().getSimpleName() + TAG.PANEL_2.name() + fragment.hashCode())
                        .commitAllowingStateLoss();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        });
        thread.start();
    }

    @Override
    public void inPanelFullScreen() {
        // The Behavior changes its layout first, then the host is told; the host is optional.
        behavior.inPanelFullScreen();
        if (callbacks != null)
            callbacks.inPanelFullScreen();
    }

    @Override
    public void outPanelFullScreen() {
        behavior.outPanelFullScreen();
        if (callbacks != null)
            callbacks.outPanelFullScreen();
    }


    @Override
    public void collapsePanel() {
        // The Behavior and host are told at once, while the close itself is posted. The posted
        // check runs later, so a drawer that is already closed by then is left alone.
        behavior.onPanelCollapsed();
        post(() -> {
            if (isPanelExpanded()) {
                closeDrawer(behavior.getDrawerView());
            }
        });
        if (callbacks != null) {
            callbacks.onPanelCollapsed();
        }

    }

    @Override
    public void expandPanel() {
        // Opening happens only when closed, and behavior.onPanelExpanded runs after openDrawer
        // inside the post. The host callback below fires every time, even if the drawer was
        // already open.
        if (!isPanelExpanded()) {
            postDelayed(() -> {
                openDrawer(behavior.getDrawerView());
                behavior.onPanelExpanded();
            }, 0);
        }

        if (callbacks != null) {
            callbacks.onPanelExpanded();
        }
    }

    @Override
    public boolean isPanelExpanded() {
        return isDrawerOpen(behavior.getDrawerView());
    }

    @Override
    public void setBehavior(Behavior behavior) {
        this.behavior = behavior;
    }

    public boolean isPanelInFullScreen() {
        return behavior.isPanelInFullScreen();
    }

    /**
     * Back is handled in this order: leave full screen, else go back within an open panel, else on
     * large screens reopen the panel to undo a panel entry. Returns true when Back was consumed;
     * any exception is printed and leaves false.
     */
    public boolean onBackPressed(Class aClass) {
        boolean isOnBackPressed = false;
        if (isPanelInFullScreen()) {
            outPanelFullScreen();
            isOnBackPressed = true;
        } else if (isPanelExpanded()) {
            try {
                int entryCount = getSupportFragmentManager().getBackStackEntryCount();

                // Large screen example: stack [NoteA PANEL_1..., Editor PANEL_2...] has count 2,
                // so index 0 is checked; if its name contains aClass's simple name, only the top
                // entry is popped and the panel collapses.
                if (isLargeScreen && getSupportFragmentManager().getBackStackEntryAt(entryCount - 2).getName().contains(aClass.getSimpleName())) {
                    isOnBackPressed = true;
                    getSupportFragmentManager().popBackStack();
                    collapsePanel();
                } else if (!isLargeScreen) {
                    // Small screen: walks down from the top and checks the entry below i. Example:
                    // count 4 with a match at index 1 stops at i = 2, and popping inclusive
                    // removes entries 2 and 3.
                    for (int i = entryCount - 1; i > 0; i--) {
                        String name = getSupportFragmentManager().getBackStackEntryAt(i - 1).getName();
                        if (name.contains(aClass.getSimpleName())) {
                            FragmentManager.BackStackEntry backStackEntryAt = getSupportFragmentManager().getBackStackEntryAt(i);
                            getSupportFragmentManager().popBackStack(backStackEntryAt.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            collapsePanel();
                            isOnBackPressed = true;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                int entryCount = getSupportFragmentManager().getBackStackEntryCount();

                // With the panel closed, a PANEL_2 entry just below the top means Back should show
                // the panel again. The drawer is opened first, and the pop waits 350 ms for the
                // opening.
                if (isLargeScreen && entryCount > 1 && getSupportFragmentManager().getBackStackEntryAt(entryCount - 2).getName().contains(TAG.PANEL_2.name()) && !isPanelExpanded()) {
                    long delayDuration = 0;
                    if (!isPanelExpanded()) {
                        expandPanel();
                        delayDuration = 350;
                    }
                    postDelayed(() -> {
                        getSupportFragmentManager().popBackStack();
                    }, delayDuration);
                    isOnBackPressed = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isOnBackPressed;
    }
}
