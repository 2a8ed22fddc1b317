/*
 * Stand-in for fab-toolbar's FabToolbar (com.bowyer.app:fab-toolbar) written for this build: Maven
 * Central does not serve it. A FrameLayout whose child views are the toolbar: they and its
 * background are hidden while collapsed and shown when expandFab() turns the floating action button
 * into the toolbar; the button is hidden while the toolbar is shown. No animation.
 */
package com.bowyer.app.fabtoolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class FabToolbar extends FrameLayout {

    private View fab;
    private boolean expanded;

    public FabToolbar(Context context) {
        this(context, null);
    }

    public FabToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FabToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        showContent(false);
    }

    /** The button that expands into this toolbar. */
    public void setFab(View fab) {
        this.fab = fab;
        showContent(expanded);
    }

    public boolean isFabExpanded() {
        return expanded;
    }

    /** Hides the button and shows the toolbar. */
    public void expandFab() {
        expanded = true;
        showContent(true);
        if (fab != null) {
            fab.setVisibility(INVISIBLE);
        }
    }

    /** Hides the toolbar and brings the button back. */
    public void slideInFab() {
        collapse();
    }

    /** Shrinks the toolbar back into the button. */
    public void contractFab() {
        collapse();
    }

    private void collapse() {
        expanded = false;
        showContent(false);
        if (fab != null) {
            fab.setVisibility(VISIBLE);
        }
    }

    private void showContent(boolean show) {
        if (getBackground() != null) {
            getBackground().mutate().setAlpha(show ? 255 : 0);
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != fab) {
                child.setVisibility(show ? VISIBLE : GONE);
            }
        }
    }
}
