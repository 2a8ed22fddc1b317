/*
 * Hides or shows a toolbar container as a RecyclerView scrolls, but only after the list has moved
 * more than HIDE_THRESHOLD pixels in the direction that would change the current state. Each
 * onScrolled call posts its work to the view, so the distance and visibility fields are read and
 * written inside the posted runnables rather than in the scroll callback itself. On tablets the
 * visibility state still flips, but neither abstract callback is invoked.
 */
package com.taldevo.nimbusnote.material.v4.utils.recycler;

import android.support.v7.widget.RecyclerView;

public abstract class ScrollingListener extends RecyclerView.OnScrollListener {
    // The minimum height by which the list must be scrolled before the controls are hidden or shown
    private final static int HIDE_THRESHOLD = 20;

    private int scrolledDistance = 0;

    private boolean controlsVisible = true;

    private boolean isTablet;

    public ScrollingListener(boolean isTablet) {
        this.isTablet = isTablet;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        recyclerView.post(() -> {
            // The threshold is checked before this event's dy is added, so the toggle fires one
            // event after the total passes 20. With controls shown, dy 15 and then 10 leaves a
            // total of 25, and the third event hides them.
            if(scrolledDistance > HIDE_THRESHOLD) {
                if (controlsVisible) {
                    controlsVisible = false;

                    if(!isTablet) {
                        onHideToolbarContainer();
                    }

                    scrolledDistance = 0;
                }
            }else if(scrolledDistance < -HIDE_THRESHOLD) {
                if (!controlsVisible) {
                    controlsVisible = true;

                    // if not tablet - show toolbar container
                    if(!isTablet) {
                        onShowToolbarContainer();
                    }

                    scrolledDistance = 0;
                }
            }

            // Only movement toward a change is counted: downward dy while shown, upward dy while
            // hidden. Movement the other way is ignored, not subtracted.
            if((controlsVisible && dy > 0) || (!controlsVisible && dy < 0)) {
                scrolledDistance += dy;
            }
        });
    }

    public abstract void onHideToolbarContainer();
    public abstract void onShowToolbarContainer();

    /**
     * Lets the owner resync the state after it shows or hides the toolbar itself.
     * setScrolledDistance(0) restarts the count.
     */
    public void setControlsVisible(boolean controlsVisible) {
        this.controlsVisible = controlsVisible;
    }

    public void setScrolledDistance(int scrolledDistance) {
        this.scrolledDistance = scrolledDistance;
    }
}
