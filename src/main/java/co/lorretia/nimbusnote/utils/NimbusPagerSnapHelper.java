/*
 * Extends the pager snap for a horizontal list with Gravity.START: the snap target is the child
 * whose start edge is nearest the padded start, and scrolling brings that edge flush with it. Any
 * other gravity, or a list that cannot scroll horizontally, keeps the pager's own centre snapping.
 * A scroll listener added on attach reports the snapped position each time scrolling goes idle.
 */
package co.lorretia.nimbusnote.utils;

import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Snaps a list one page at a time to its start edge (Gravity.START) or its centre, and tells the
 * listener the position it settled on whenever that changes.
 */
public class NimbusPagerSnapHelper extends PagerSnapHelper {

    public interface SnapListener {
        void onSnap(int position);
    }

    private final int gravity;
    private final boolean snapLastItem;
    private final SnapListener listener;
    /**
     * Starts at NO_POSITION, so the first idle settle is always reported; after that, only a
     * change of position is.
     */
    private int lastSnappedPosition = RecyclerView.NO_POSITION;

    public NimbusPagerSnapHelper(int gravity, boolean snapLastItem, SnapListener listener) {
        this.gravity = gravity;
        this.snapLastItem = snapLastItem;
        this.listener = listener;
    }

    @Override
    public void attachToRecyclerView(@Nullable RecyclerView recyclerView) throws IllegalStateException {
        super.attachToRecyclerView(recyclerView);
        // A null view means the helper is being detached in super, so there is no list to listen
        // to.
        if (recyclerView == null) return;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    notifySnapped(rv);
                }
            }
        });
    }

    private void notifySnapped(RecyclerView rv) {
        RecyclerView.LayoutManager layoutManager = rv.getLayoutManager();
        if (layoutManager == null) return;
        View snapView = findSnapView(layoutManager);
        // Null when the list has no children to snap to.
        if (snapView == null) return;
        int position = layoutManager.getPosition(snapView);
        if (position != RecyclerView.NO_POSITION && position != lastSnappedPosition) {
            lastSnappedPosition = position;
            if (listener != null) listener.onSnap(position);
        }
    }

    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        if (gravity != Gravity.START || !layoutManager.canScrollHorizontally()) {
            return super.calculateDistanceToFinalSnap(layoutManager, targetView);
        }
        OrientationHelper helper = OrientationHelper.createHorizontalHelper(layoutManager);
        // Scrolls by the child's offset from the padded start: a child starting at 120 px with 16
        // px of padding gives {104, 0}, leaving it flush with the padding.
        return new int[]{helper.getDecoratedStart(targetView) - helper.getStartAfterPadding(), 0};
    }

    @Nullable
    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        if (gravity != Gravity.START || !layoutManager.canScrollHorizontally()) {
            return super.findSnapView(layoutManager);
        }
        OrientationHelper helper = OrientationHelper.createHorizontalHelper(layoutManager);
        View closest = null;
        int closestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < layoutManager.getChildCount(); i++) {
            View child = layoutManager.getChildAt(i);
            if (child == null) continue;
            // The last-item skip applies only when i > 0: if the last item is the first child laid
            // out, it stays a candidate and a view is still returned. With children at positions 8
            // and 9 of 10 items, position 8 wins even when 9 is nearer the start.
            int position = layoutManager.getPosition(child);
            // Without snapLastItem the last item is not snapped to the start edge on its own.
            if (!snapLastItem && position == layoutManager.getItemCount() - 1 && i > 0) continue;
            int distance = Math.abs(helper.getDecoratedStart(child) - helper.getStartAfterPadding());
            if (distance < closestDistance) {
                closestDistance = distance;
                closest = child;
            }
        }
        return closest;
    }
}
