/*
 * Turns a RecyclerView's vertical scrolling into hide and show calls for a toolbar container.
 * onScrolled adds up dy in scrolledDistance only while the scroll heads against the current state,
 * and it flips controlsVisible once the sum passes 20 in either direction. invalidateVisible shows
 * the controls again when the whole list fits on screen. On tablets the state still flips, but
 * neither abstract hook is called.
 */
package co.lorretia.note.utils.recycler;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class ScrollingListener extends RecyclerView.OnScrollListener {
    private static final int HIDE_THRESHOLD = 20;
    private int scrolledDistance = 0;
    private boolean controlsVisible = true;
    private boolean isTablet;

    public ScrollingListener(boolean isTablet) {
        this.isTablet = isTablet;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // The check is posted, so it sees only earlier events: while visible, dy 15 then dy 10
        // gives a total of 25 after the second event, and the hide fires on the third.
        recyclerView.post(() -> {
            if (scrolledDistance > HIDE_THRESHOLD) {
                if (controlsVisible) {
                    controlsVisible = false;
                    if(!isTablet) {
                        onHideToolbarContainer();
                    }
                    scrolledDistance = 0;
                }
            } else if (scrolledDistance < -HIDE_THRESHOLD) {
                if (!controlsVisible) {
                    controlsVisible = true;
                    if(!isTablet) {
                        onShowToolbarContainer();
                    }
                    scrolledDistance = 0;
                }
            }

            // Upward scrolling while the controls are visible is ignored, so it never lowers the
            // total.
            if ((controlsVisible && dy > 0) || (!controlsVisible && dy < 0)) {
                scrolledDistance += dy;
            }
        });
    }

    public void invalidateVisible(RecyclerView recyclerView){
        int count = recyclerView.getLayoutManager().getItemCount();
        // The cast requires a LinearLayoutManager.
        int firstVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        int lastVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();

        if(firstVisibleItemPosition == 0 && lastVisibleItemPosition >= count -1) {
            if (!controlsVisible) {
                controlsVisible = true;
                if(!isTablet) {
                    onShowToolbarContainer();
                }
                scrolledDistance = 0;
            }
        }
    }

    public abstract void onHideToolbarContainer();

    public abstract void onShowToolbarContainer();
}
