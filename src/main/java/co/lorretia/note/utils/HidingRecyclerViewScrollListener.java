/*
 * Hides the FAB and, on phones, the toolbar container when the list is scrolled down, and shows
 * them again when it is scrolled back up. It also shows a scroll-to-top button after scrolling up
 * once BaseNotesListAdapter.CURRENT_POS is 50 or more. Subclasses supply the six show and hide
 * callbacks. The listener only calls each one when its flag changes state, so a hide or show fires
 * once per transition. invalidateVisible restores the controls when the whole list fits on screen
 * and can't be scrolled to bring them back.
 */
package co.lorretia.note.utils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import co.lorretia.core.utils.Logger;
import co.lorretia.note.adapter.notes.BaseNotesListAdapter;

public abstract class HidingRecyclerViewScrollListener extends RecyclerView.OnScrollListener {
    /**
     * Distance in pixels of scroll in one direction needed before the controls flip.
     */
    private static final int HIDE_THRESHOLD = 20;
    /**
     * Sum of dy since the last flip, counted only in the direction that would flip the controls:
     * positive while they are shown, negative while hidden.
     */
    private int scrolledDistance = 0;
    public boolean controlsVisible = true;
    private boolean scrollToTopVisible = false;
    public boolean isScrolling = false;
    /**
     * On tablets the toolbar container is never hidden or shown here; only the FAB and
     * scroll-to-top button react.
     */
    private boolean isTablet;

    public HidingRecyclerViewScrollListener(boolean isTablet){
        this.isTablet = isTablet;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        switch (newState) {
            case RecyclerView.SCROLL_STATE_IDLE:
                isScrolling = false;
                break;
            case RecyclerView.SCROLL_STATE_DRAGGING:
                isScrolling = true;
                break;
            case RecyclerView.SCROLL_STATE_SETTLING:
                isScrolling = true;
                break;
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // The work is posted to run after the current pass, and dy is captured by the lambda.
        // Because dy is added at the end of the runnable, a flip is decided on the callback after
        // the threshold is crossed. Example: with controls shown and dy of 8 each time, the sum
        // reaches 24 on the third callback and they hide on the fourth.
        recyclerView.post(() -> {
            if (controlsVisible && scrollToTopVisible && BaseNotesListAdapter.CURRENT_POS < 50) {
                scrollToTopVisible = false;
                onHideScrollToTopButton();
            }

            // Crossing the threshold while scrolling down hides the controls and resets the sum.
            // Any visible scroll-to-top button is hidden with them.
            if (scrolledDistance > HIDE_THRESHOLD) {
                if (controlsVisible) {
                    controlsVisible = false;

                    Logger.d("onScrolled", "onHideFabButton");

                    onHideFabButton();
                    if(!isTablet)
                        onHideToolbarContainer();
                    scrolledDistance = 0;

                    if (scrollToTopVisible) {
                        onHideScrollToTopButton();
                        scrollToTopVisible = false;
                    }
                }
                if (BaseNotesListAdapter.CURRENT_POS < 50 && scrollToTopVisible) {
                    scrollToTopVisible = false;
                    onHideScrollToTopButton();
                }
            } else if (scrolledDistance < -HIDE_THRESHOLD) {
                if (!controlsVisible) {
                    controlsVisible = true;

                    Logger.d("onScrolled", "onShowFabButton");

                    onShowFabButton();
                    if(!isTablet)
                        onShowToolbarContainer();
                    scrolledDistance = 0;
                }
                if (BaseNotesListAdapter.CURRENT_POS >= 50) {
                    if (!scrollToTopVisible) {
                        scrollToTopVisible = true;
                        onShowScrollToTopButton();
                    }
                } else if (BaseNotesListAdapter.CURRENT_POS < 50 && scrollToTopVisible) {
                    scrollToTopVisible = false;
                    onHideScrollToTopButton();
                }
            }
            // Movement in the direction that wouldn't change visibility isn't counted. This stops
            // scrolling down while hidden from pushing the sum further past the threshold.
            if ((controlsVisible && dy > 0) || (!controlsVisible && dy < 0)) {
                scrolledDistance += dy;
            }
        });
    }

    /**
     * Shows hidden controls when the first and last items are both visible, because a list that
     * fits on screen can't be scrolled to trigger onScrolled's show branch. For a staggered grid
     * it checks the first span's first item and the last span's last item. Any other layout
     * manager, or a span count of 0, leaves both positions at -1 and nothing happens.
     */
    public void invalidateVisible(RecyclerView recyclerView) {
        int totalItemsCount = recyclerView.getLayoutManager().getItemCount();
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        int firstVisibleItem = -1;
        int lastVisibleItem = -1;
        if (layoutManager instanceof LinearLayoutManager) {
            firstVisibleItem = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            lastVisibleItem = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
        else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
            if (spanCount > 0){
                firstVisibleItem = ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(
                        new int[spanCount])[0];
                lastVisibleItem = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(
                        new int[spanCount])[spanCount-1];
            }
        }

        if (firstVisibleItem != -1 && lastVisibleItem != -1) {
            if (firstVisibleItem == 0 && (lastVisibleItem >= (totalItemsCount-1)) && !controlsVisible) {
                controlsVisible = true;
                onShowFabButton();
                if(!isTablet)
                    onShowToolbarContainer();
                scrolledDistance = 0;
            }
        }

    }

    public abstract void onHideToolbarContainer();

    public abstract void onShowToolbarContainer();

    public abstract void onHideFabButton();

    public abstract void onShowFabButton();

    public abstract void onHideScrollToTopButton();

    public abstract void onShowScrollToTopButton();

    /**
     * Lets the host keep the flag in sync after showing or hiding the controls itself, so the next
     * flip isn't skipped or repeated.
     */
    public void setControlsVisible(boolean isVisible) {
        controlsVisible = isVisible;
    }

    public void setScrolledDistance(int distance) {
        scrolledDistance = distance;
    }

}
