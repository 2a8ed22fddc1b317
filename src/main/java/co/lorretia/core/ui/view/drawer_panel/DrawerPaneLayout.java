/*
 * Hosts a main content area and side drawers in a DrawerLayout subclass, and drives both through
 * fragment transactions and a pluggable Behavior. setup takes the Behavior and Callbacks from the
 * hosting Context when it implements Viewer or Callbacks, and locks the drawer closed so that only
 * code opens or closes it. setContentFragment and setPanelFragment replace fragments in the
 * containers the Behavior names. They tag each back stack entry with PANEL_1 or PANEL_2, so
 * onBackPressed can later find the entry by substring. Panel state queries and full-screen calls
 * all go through the Behavior, so one must be set before any of them run; Callbacks, when present,
 * are told after each change.
 */
package co.lorretia.core.ui.view.drawer_panel;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.appcompat.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import co.lorretia.core.utils.DeviceUtils;
import co.lorretia.core.utils.Logger;

public class DrawerPaneLayout extends DrawerLayout implements DrawerPaneLayoutApi, DrawerPaneLayoutApi.FullScreen {
    private static final String TAG_STR = "NimbusPaneLayout";
    /**
     * Extra horizontal margin reserved when measuring the drawer view.
     */
    private static final int MIN_DRAWER_MARGIN = 0; // dp

    private FragmentManager fragmentManager;
    /**
     * Supplies container ids, the drawer view and full-screen state; nearly every public method
     * dereferences it, so it must come from setup or setBehavior first.
     */
    private Behavior behavior;
    private Callbacks callbacks;
    /**
     * Cached once at setup; onBackPressed chooses its back stack rule by this flag.
     */
    private boolean isLargeScreen;

    /**
     * Region where onInterceptTouchEvent stops intercepting, set by disablePanelScrollableOnView.
     */
    private View excludedView;
    /**
     * Reused scratch buffers for inViewInBounds, so no touch event allocates.
     */
    private Rect outRect = new Rect();
    private int[] location = new int[2];

    public DrawerPaneLayout(Context context) {
        super(context);
        setup();
    }

    public DrawerPaneLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clears any disallow flag so this layout can intercept touches from its children.
        requestDisallowInterceptTouchEvent(false);
        setup();
    }

    public DrawerPaneLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        requestDisallowInterceptTouchEvent(false);
        setup();
    }

    private void setup() {
        Logger.d("setup", "context::"+getContext());
        isLargeScreen = DeviceUtils.isLargeScreen(getContext());
        if (getContext() instanceof Viewer) {
            setBehavior(((Viewer) getContext()).getNimbusPaneLayoutBehavior());
        }
        if(getContext() instanceof Callbacks){
            callbacks = (Callbacks) getContext();
        }
        // Locking closed blocks user swipes; the openDrawer and closeDrawer calls made by
        // expandPanel and collapsePanel still move the drawer.
        setDrawerLockMode(LOCK_MODE_LOCKED_CLOSED);
        // behavior is still null here unless the Context implements Viewer, and in that case the
        // scrim keeps its default color.
        if (behavior != null && behavior.showTransparentScrim()) {
            setScrimColor(Color.TRANSPARENT);
        }
        setFocusableInTouchMode(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Both dimensions must be exact; a wrap_content parent passes AT_MOST and this throws.
        if (widthMode != MeasureSpec.EXACTLY || heightMode != MeasureSpec.EXACTLY) {
            throw new IllegalArgumentException(
                    "DrawerLayout must be measured with MeasureSpec.EXACTLY.");
        }

        setMeasuredDimension(widthSize, heightSize);

        // Gravity value for each drawer we've seen. Only one of each permitted.
        int foundDrawers = 0;

        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }

            LayoutParams lp = (LayoutParams) child.getLayoutParams();

            if (isContentView(child)) {
                // Example: a width of 1080 with 16 px left and right margins gives an exact 1048
                // px content width.
                int contentWidthSpec = MeasureSpec.makeMeasureSpec(widthSize - lp.leftMargin - lp.rightMargin, MeasureSpec.EXACTLY);
                int contentHeightSpec = MeasureSpec.makeMeasureSpec(heightSize - lp.topMargin - lp.bottomMargin, MeasureSpec.EXACTLY);
                child.measure(contentWidthSpec, contentHeightSpec);
            } else if (isDrawerView(child)) {
                // Masking keeps only the horizontal bits, so a drawer with LEFT|TOP is checked as
                // LEFT.
                final int childGravity = getDrawerViewGravity(child) & Gravity.HORIZONTAL_GRAVITY_MASK;
                if ((foundDrawers & childGravity) != 0) {
                    throw new IllegalStateException("Child drawer has absolute gravity " +
                            gravityToString(childGravity) + " but this already has a " +
                            "drawer view along that edge");
                }
                // getChildMeasureSpec subtracts the margins plus MIN_DRAWER_MARGIN from the parent
                // size and applies lp.width, so MATCH_PARENT fills what remains and a fixed width
                // is used as given.
                final int drawerWidthSpec = getChildMeasureSpec(widthMeasureSpec,
                        MIN_DRAWER_MARGIN + lp.leftMargin + lp.rightMargin,
                        lp.width);
                final int drawerHeightSpec = getChildMeasureSpec(heightMeasureSpec,
                        lp.topMargin + lp.bottomMargin,
                        lp.height);
                child.measure(drawerWidthSpec, drawerHeightSpec);
            } else {
                // Reached by any visible child whose gravity is neither NO_GRAVITY nor horizontal,
                // such as TOP alone.
                throw new IllegalStateException("Child " + child + " at index " + i +
                        " does not have a valid layout_gravity - must be Gravity.LEFT, " +
                        "Gravity.RIGHT or Gravity.NO_GRAVITY");
            }
        }

    }

    private boolean isContentView(View child) {
        return ((LayoutParams) child.getLayoutParams()).gravity == Gravity.NO_GRAVITY;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private boolean isDrawerView(View child) {
        final int gravity = ((LayoutParams) child.getLayoutParams()).gravity;
        final int absGravity = Gravity.getAbsoluteGravity(gravity, child.getLayoutDirection());
        if ((absGravity & (Gravity.LEFT | Gravity.RIGHT)) != 0) {
            // This child is a drawer; nothing else to verify right now
            return true;
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private int getDrawerViewGravity(View drawerView) {
        final int gravity = ((LayoutParams) drawerView.getLayoutParams()).gravity;
        return Gravity.getAbsoluteGravity(gravity, drawerView.getLayoutDirection());
    }

    private static String gravityToString(int gravity) {
        // LEFT is tested first, so a value holding both bits reports LEFT; anything else prints as
        // hex.
        if ((gravity & Gravity.LEFT) == Gravity.LEFT) {
            return "LEFT";
        }
        if ((gravity & Gravity.RIGHT) == Gravity.RIGHT) {
            return "RIGHT";
        }
        return Integer.toHexString(gravity);
    }

    protected FragmentManager getSupportFragmentManager() {
        // Cached after the first call; the cast requires the Context to be an AppCompatActivity
        // and throws ClassCastException otherwise.
        if (fragmentManager == null) {
            fragmentManager = ((AppCompatActivity) getContext()).getSupportFragmentManager();
        }
        return fragmentManager;
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Touches inside the excluded view are never intercepted, so a scrollable child there
        // keeps its gestures instead of the drawer taking them.
        if (excludedView != null && inViewInBounds(excludedView, (int) ev.getRawX(), (int) ev.getRawY())) {
            return false;
        }
        // Any exception from DrawerLayout's interception is swallowed and treated as not
        // intercepting.
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (Exception e) {
            return false;
        }
    }

    // Checks whether the raw touch point lies within the view's vertical span and to the right of its left edge
    private boolean inViewInBounds(View view, int x, int y) {
        view.getDrawingRect(outRect);
        view.getLocationInWindow(location);
        // Raw screen coordinates are compared with window coordinates. Example: an unscrolled view
        // at y=200 with height 300 accepts raw y from 201 to 499, and any x right of its left
        // edge.
        return y > location[1] && y < location[1] + outRect.bottom && location[0] < x;
    }

    @Deprecated
    @Override
    public void openDrawer(View drawerView) {
        super.openDrawer(drawerView);
    }

    @Deprecated
    @Override
    public boolean isDrawerOpen(View drawer) {
        return super.isDrawerOpen(drawer);
    }

    @Deprecated
    @Override
    public void closeDrawer(View drawerView) {
        super.closeDrawer(drawerView);
    }

    @Override
    public void disablePanelScrollableOnView(View scrollableView) {
        // Only one view is excluded at a time; a new call replaces the old one, and null turns
        // exclusion off.
        excludedView = scrollableView;
    }

    @Override
    public void setContentFragment(Fragment fragment) {
        // With the panel open, the 350 ms wait lets the collapse play before the content is
        // replaced; with it closed, the replace is posted with no delay.
        long delay = 0;
        try {
            if (isPanelExpanded()) {
                collapsePanel();
                delay = 350;
            }
            // The transaction runs on the UI thread after the delay, so this try does not catch
            // exceptions thrown inside it. The entry name holds the class simple name plus
            // PANEL_1, which onBackPressed matches by substring.
            postDelayed(() -> {
                // onMainContentChanged runs before the transaction is committed.
                behavior.onMainContentChanged();
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(behavior.getMainContentViewId(), fragment, TAG.PANEL_1.name())
                        .addToBackStack(fragment.getClass().getSimpleName() + TAG.PANEL_1.name() + fragment.hashCode())
                        .commitAllowingStateLoss();
            }, delay);

        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setPanelFragment(Fragment fragment) {
        // The transaction is built and committed on a new background thread; its back stack name
        // follows the setContentFragment pattern with PANEL_2.
        new Thread(() -> {
            try {
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(behavior.getDrawerFrameId(), fragment, TAG.PANEL_2.name())
                        .addToBackStack(fragment.getClass().getSimpleName() + TAG.PANEL_2.name() + fragment.hashCode())
                        .commitAllowingStateLoss();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }).start();
    }

    @Override
    public void inPanelFullScreen() {
        // Behavior updates first, then the optional Callbacks are told; outPanelFullScreen keeps
        // the same order.
        behavior.inPanelFullScreen();
        if (callbacks != null) {
            callbacks.inPanelFullScreen();
        }
    }

    @Override
    public void outPanelFullScreen() {
        behavior.outPanelFullScreen();
        if (callbacks != null) {
            callbacks.outPanelFullScreen();
        }
    }

    @Override
    public void collapsePanel() {
        // Behavior is told at once, and the drawer closes on a later UI pass only if it is still
        // open then; callbacks fire before that close runs.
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
        // The open and behavior.onPanelExpanded are posted, so they run after this returns;
        // callbacks.onPanelExpanded fires even when the panel was already open.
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
        // Open state is DrawerLayout's own view of the Behavior's drawer view.
        return isDrawerOpen(behavior.getDrawerView());
    }

    @Override
    public void setBehavior(Behavior nimbusPaneLayoutBehavior) {
        behavior = nimbusPaneLayoutBehavior;
    }

    @Override
    public boolean isPanelInFullScreen() {
        return behavior.isPanelInFullScreen();
    }

    @Override
    public boolean onBackPressed(Class aClass) {
        boolean isOnBackPressed = false;
        //if panel is in full screen
        if (isPanelInFullScreen()) {
            outPanelFullScreen();
            return true;
        }

        if (isPanelExpanded()) {
            try {
                int count = getSupportFragmentManager().getBackStackEntryCount();
                // Large screens check only the entry just below the top: with 3 entries, index 1
                // must contain the class name, and then the top is popped and the panel collapses.
                // With fewer than 2 entries the lookup throws, the catch below handles it, and
                // false is returned.
                if (isLargeScreen && getSupportFragmentManager().getBackStackEntryAt(count - 2).getName().contains(aClass.getSimpleName())) {
                    isOnBackPressed = true;
                    getSupportFragmentManager().popBackStack();
                    collapsePanel();
                } else if (!isLargeScreen) {
                    // Small screens search downward for the nearest entry whose name contains the
                    // class name, then pop the entry above it inclusively. Example: for [A, X, Y]
                    // and A, i=2 checks X, i=1 checks A, and entries 1 and 2 are popped, leaving
                    // A.
                    for (int i = count - 1; i > 0; i--) {
                        FragmentManager.BackStackEntry fragment = getSupportFragmentManager().getBackStackEntryAt(i - 1);
                        if (fragment.getName().contains(aClass.getSimpleName())) {
                            FragmentManager.BackStackEntry backStackEntry = getSupportFragmentManager().getBackStackEntryAt(i);
                            getSupportFragmentManager().popBackStack(backStackEntry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            collapsePanel();
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            try {
                int count = getSupportFragmentManager().getBackStackEntryCount();
                // With the panel closed on a large screen, a PANEL_2 entry just below the top
                // means the panel fragment lies under the current one, so the panel opens and the
                // top entry is popped 350 ms later.
                if (isLargeScreen && count > 1 && getSupportFragmentManager().getBackStackEntryAt(count - 2).getName().contains(TAG.PANEL_2.name())) {
                    if (!isPanelExpanded()) {
                        long delay = 0;
                        if (!isPanelExpanded()) {
                            expandPanel();
                            delay = 350;
                        }
                        postDelayed(() -> getSupportFragmentManager().popBackStack(), delay);
                        isOnBackPressed = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
        return isOnBackPressed;
    }
}
