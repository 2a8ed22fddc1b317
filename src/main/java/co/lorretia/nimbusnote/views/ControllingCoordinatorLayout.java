/*
 * Lets code stop this coordinator layout from accepting nested scrolls, so children such as a
 * collapsing app bar no longer react to content scrolling. The flag starts true, so by default the
 * layout acts like a plain CoordinatorLayout.
 */
package co.lorretia.nimbusnote.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * A coordinator layout whose nested scrolling (which collapses the app bar) can be switched off.
 */
public class ControllingCoordinatorLayout extends CoordinatorLayout {

    private boolean allowForScroll = true;

    public ControllingCoordinatorLayout(Context context) {
        super(context);
    }

    public ControllingCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ControllingCoordinatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean getAllowForScroll() {
        return allowForScroll;
    }

    public void setAllowForScroll(boolean allowForScroll) {
        this.allowForScroll = allowForScroll;
    }

    @Override
    public boolean onStartNestedScroll(@NonNull View child, @NonNull View target, int axes, int type) {
        // With the flag false, no nested scroll is ever started, so no child behavior receives it;
        // otherwise the parent class decides.
        return allowForScroll && super.onStartNestedScroll(child, target, axes, type);
    }
}
