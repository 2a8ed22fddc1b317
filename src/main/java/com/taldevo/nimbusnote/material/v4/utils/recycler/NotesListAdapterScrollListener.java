package com.taldevo.nimbusnote.material.v4.utils.recycler;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import co.lorretia.note.adapter.notes.NotesListAdapter;

/**
 * Scroll listener that hides and shows list controls and a scroll-to-top button. It reports each
 * change once, through the abstract callbacks.
 */
public abstract class NotesListAdapterScrollListener extends RecyclerView.OnScrollListener {

    public static String TAG = NotesListAdapterScrollListener.class.getSimpleName();

    // The minimum height by which the list must be scrolled before the controls are hidden or shown
    private final static int HIDE_THRESHOLD = 20;

    private int scrolledDistance = 0;

    private boolean controlsVisible = true;

    private boolean scrollToTopVisible = false;

    /**
     * Set from the cast in the constructor, so the RecyclerView must already have a
     * LinearLayoutManager attached, or construction throws ClassCastException.
     */
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Only grows, to the largest item count seen while loading is true.
     */
    private int previousTotal = 0; // The total number of items in the dataset after the last load
    private boolean loading = true; // True if we are still waiting for the last set of data to load.
    int firstVisibleItem, visibleItemCount, totalItemCount;

    /**
     * Takes the layout manager as it is at construction time; a manager swapped in later is not
     * seen.
     */
    public NotesListAdapterScrollListener(RecyclerView recyclerView) {
        this.mLinearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        visibleItemCount = recyclerView.getChildCount();
        totalItemCount = mLinearLayoutManager.getItemCount();
        firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();

        scrollRecyclerDetect(dy);

        if (loading) {
            if (totalItemCount > previousTotal) {
                previousTotal = totalItemCount;
            }
        }
    }

    /**
     * The threshold checks run before this callback's dy is added. With controls visible,
     * scrolling down by 8, 8, 8 gives 24, and onHide fires on the next callback.
     */
    private void scrollRecyclerDetect(int dy) {

        // Near the top of the list, CURRENT_POS is below 50, so the scroll-to-top button is
        // dropped while the controls are shown.
        if ((controlsVisible && scrollToTopVisible) && NotesListAdapter.CURRENT_POS < 50){
            scrollToTopVisible = false;
            onHideScrollTop();
        }

        // Hiding the controls also hides the scroll-to-top button, so the button is never left
        // showing without the controls.
        if (scrolledDistance > HIDE_THRESHOLD) {
            if (controlsVisible) {
                onHide();
                controlsVisible = false;
                scrolledDistance = 0;

                if(scrollToTopVisible){
                    onHideScrollTop();
                    scrollToTopVisible = false;
                }

            }

            //permanent hide "scroll up" button
            if ((NotesListAdapter.CURRENT_POS < 50) && scrollToTopVisible) {
                scrollToTopVisible = false;
                onHideScrollTop();
            }
        } else if (scrolledDistance < -HIDE_THRESHOLD) {
            if(!controlsVisible) {
                onShow();
                controlsVisible = true;
                scrolledDistance = 0;
            }


            //show "scroll up" button if list scrolled far enough
            if ((NotesListAdapter.CURRENT_POS >= 50)) {
                if(!scrollToTopVisible) {//if button hidden
                    scrollToTopVisible = true;
                    onShowScrollTop();
                }
            }else{
                if((NotesListAdapter.CURRENT_POS < 50) && scrollToTopVisible) {//if button visible
                    scrollToTopVisible = false;
                    onHideScrollTop();
                }
            }

        }

        // if controlsVisible == false we must count the scrolling distance until it reaches
        // the HIDE_THRESHOLD value only then we do hide operations
        if ((controlsVisible && dy > 0) || (!controlsVisible && dy < 0)) {
            scrolledDistance += dy;
        }
    }

    public abstract void onHide();
    public abstract void onShow();
    public abstract void onShowScrollTop();
    public abstract void onHideScrollTop();

    /**
     * Lets the owner sync the state when the controls are shown or hidden outside this listener.
     * Otherwise the next threshold crossing may fire a redundant callback.
     */
    public void setControlsVisible(boolean controlsVisible) {
        this.controlsVisible = controlsVisible;
    }

    public void setScrolledDistance(int scrolledDistance) {
        this.scrolledDistance = scrolledDistance;
    }
}
