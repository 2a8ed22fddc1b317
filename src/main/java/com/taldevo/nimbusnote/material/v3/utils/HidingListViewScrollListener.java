package com.taldevo.nimbusnote.material.v3.utils;

import android.view.View;
import android.widget.AbsListView;

/**
 * ListView counterpart of HidingRecyclerViewScrollListener, named from the list's side: onShow()
 * once the list has moved down by more than HIDE_THRESHOLD pixels (it takes the screen; the 3.x
 * folders and tags lists slide their toolbar out there), and onHide() once it has moved back up
 * by as much (they slide the toolbar in). The distance is worked out from the first visible row's
 * position between two scroll callbacks.
 */
public abstract class HidingListViewScrollListener implements AbsListView.OnScrollListener {

    private static final int HIDE_THRESHOLD = 20;

    private int scrolledDistance = 0;
    private boolean listShown = false;

    private int lastFirstVisibleItem = -1;
    private int lastTop;
    private int lastHeight;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        View firstChild = view.getChildAt(0);
        if (firstChild == null) {
            return;
        }

        int top = firstChild.getTop();
        int height = firstChild.getHeight();

        // Positive while the content moves up (the user scrolls down the list).
        int dy;
        if (lastFirstVisibleItem < 0) {
            dy = 0;
        } else if (firstVisibleItem == lastFirstVisibleItem) {
            dy = lastTop - top;
        } else if (firstVisibleItem > lastFirstVisibleItem) {
            // The former first row has left the screen; the new first row followed it.
            dy = lastTop + lastHeight - top;
        } else {
            // A new row came in above the former first row.
            dy = lastTop - (top + height);
        }

        lastFirstVisibleItem = firstVisibleItem;
        lastTop = top;
        lastHeight = height;

        if (!listShown && scrolledDistance > HIDE_THRESHOLD) {
            listShown = true;
            scrolledDistance = 0;
            onShow();
        } else if (listShown && scrolledDistance < -HIDE_THRESHOLD) {
            listShown = false;
            scrolledDistance = 0;
            onHide();
        }

        // Only movement toward a flip counts: down before onShow, up after it.
        if ((!listShown && dy > 0) || (listShown && dy < 0)) {
            scrolledDistance += dy;
        }
    }

    public abstract void onHide();

    public abstract void onShow();
}
