/*
 * Hides the FAB, and on phones the toolbar container, once downward scrolling passes a threshold,
 * and shows them again after upward scrolling passes it. It also shows a scroll-to-top button on
 * upward scrolls when AllNotesListBaseAdapter.CURRENT_POS is 50 or more, and hides it when that
 * position drops below 50. Subclasses supply the six show and hide callbacks. Each onScrolled call
 * posts its work to the RecyclerView, so the checks run later on the UI thread, in posting order.
 */
package com.taldevo.nimbusnote.material.v3.utils;

import ablack13.blackhole_core.utils.Logger;

import android.support.v7.widget.RecyclerView;

import com.taldevo.nimbusnote.material.v3.adapters.cursor_adapter_utils.AllNotesListBaseAdapter;

public abstract class HidingRecyclerViewScrollListener extends RecyclerView.OnScrollListener {

    /**
     * Accumulated vertical pixels needed before visibility flips in either direction.
     */
    private static final int HIDE_THRESHOLD = 20;
    /**
     * Grows positive with downward scrolling while controls are visible, and negative with upward
     * scrolling while they are hidden. Scrolling the other way is not added.
     */
    private int scrolledDistance = 0;
    /**
     * Public and settable through setControlsVisible, which changes the state without calling any
     * show or hide callback.
     */
    public boolean controlsVisible = true;
    private boolean scrollToTopVisible = false;
    /**
     * True while dragging or settling and false when idle; any other state leaves it unchanged.
     */
    public boolean isScrolling = false;
    /**
     * On tablets the toolbar container callbacks are skipped and only the FAB and scroll-to-top
     * button change.
     */
    private boolean isTablet;

    public HidingRecyclerViewScrollListener(boolean isTablet) {
        this.isTablet = isTablet;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        switch (newState) {
            case RecyclerView.SCROLL_STATE_IDLE:
                isScrolling = false;
                break;
            case RecyclerView.SCROLL_STATE_DRAGGING: // User is scrolling
                isScrolling = true;
                break;
            case RecyclerView.SCROLL_STATE_SETTLING: // Finger lifted, but list still scrolling
                isScrolling = true;
                break;
            default:
                break;
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        recyclerView.post(() -> {

            //hide scroll to top button, if user move to top manually (not by scroll to top btn)
            if (controlsVisible && scrollToTopVisible && AllNotesListBaseAdapter.CURRENT_POS < 50) {
                scrollToTopVisible = false;
                onHideScrollToTopButton();
            }

            // The check sees the distance before this event's dy. For example, with controls
            // visible and dy of 15 each time, the totals go 15 and then 30, and only the third
            // event finds 30 > 20 and hides the controls.
            if (scrolledDistance > HIDE_THRESHOLD) {

                if (controlsVisible) {
                    controlsVisible = false;

                    Logger.d("onScrolled", "onHideFabButton");

                    onHideFabButton();

                    if (!isTablet) {
                        onHideToolbarContainer();
                    }

                    // Reset so the next flip needs a fresh 20 pixels. After hiding, downward dy is
                    // no longer added because controls are not visible.
                    scrolledDistance = 0;

                    if (scrollToTopVisible) {
                        onHideScrollToTopButton();
                        scrollToTopVisible = false;
                    }
                }

                if (AllNotesListBaseAdapter.CURRENT_POS < 50 && scrollToTopVisible) {
                    scrollToTopVisible = false;
                    onHideScrollToTopButton();
                }
            } else if (scrolledDistance < -HIDE_THRESHOLD) {

                if (!controlsVisible) {
                    controlsVisible = true;

                    Logger.d("onScrolled", "onShowFabButton");

                    onShowFabButton();

                    if (!isTablet) {
                        onShowToolbarContainer();
                    }

                    scrolledDistance = 0;
                }

                // This branch runs only on upward scrolls past the threshold. Once controls are
                // shown, upward dy stops accumulating, so the button is not re-evaluated here
                // until they hide again.
                if (AllNotesListBaseAdapter.CURRENT_POS >= 50) {
                    if (!scrollToTopVisible) {
                        scrollToTopVisible = true;
                        onShowScrollToTopButton();
                    }
                } else if (AllNotesListBaseAdapter.CURRENT_POS < 50 && scrollToTopVisible) {
                    scrollToTopVisible = false;
                    onHideScrollToTopButton();
                }
            }


            // Added after the checks, so this event's dy counts only from the next posted run
            // onwards.
            if ((controlsVisible && (dy > 0)) || (!controlsVisible && (dy < 0))) {
                scrolledDistance += dy;
            }

        });
    }

    public abstract void onHideFabButton();

    public abstract void onShowFabButton();

    public abstract void onShowToolbarContainer();

    public abstract void onHideToolbarContainer();

    public abstract void onShowScrollToTopButton();

    public abstract void onHideScrollToTopButton();

    public void setControlsVisible(boolean controlsVisible) {
        this.controlsVisible = controlsVisible;
    }

    /**
     * Lets callers preset or clear the total, which the next scroll compares against 20 and -20.
     */
    public void setScrolledDistance(int scrolledDistance) {
        this.scrolledDistance = scrolledDistance;
    }
}
