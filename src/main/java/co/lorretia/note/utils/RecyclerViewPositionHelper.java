/*
 * Reads item count and first or last visible adapter position from whatever layout manager the
 * wrapped RecyclerView has at call time, so a swapped layout manager is picked up. Linear
 * managers, grids included, answer directly; for a staggered grid each span reports its own
 * position and the smallest first or largest last is chosen. Any other or missing manager gives
 * NO_POSITION, and a missing one gives an item count of 0.
 */
package co.lorretia.note.utils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * The first and last visible adapter positions of a RecyclerView, for the list layouts (linear or
 * staggered) the notes screens use; RecyclerView.NO_POSITION when there are none.
 */
public class RecyclerViewPositionHelper {

    private final RecyclerView recyclerView;

    private RecyclerViewPositionHelper(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public static RecyclerViewPositionHelper createHelper(RecyclerView recyclerView) {
        // A null list fails here at creation rather than later in every call.
        if (recyclerView == null) {
            throw new NullPointerException("Recycler View is null");
        }
        return new RecyclerViewPositionHelper(recyclerView);
    }

    public int getItemCount() {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        return layoutManager == null ? 0 : layoutManager.getItemCount();
    }

    public int findFirstVisibleItemPosition() {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        }
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            int first = RecyclerView.NO_POSITION;
            // Spans with nothing visible report NO_POSITION and are skipped; for example, spans
            // giving [NO_POSITION, 5, 3] yield 3.
            for (int position : ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null)) {
                if (position != RecyclerView.NO_POSITION && (first == RecyclerView.NO_POSITION || position < first)) {
                    first = position;
                }
            }
            return first;
        }
        return RecyclerView.NO_POSITION;
    }

    public int findLastVisibleItemPosition() {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            int last = RecyclerView.NO_POSITION;
            for (int position : ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null)) {
                // NO_POSITION is -1, so any real position beats it in max; for example, spans
                // giving [7, -1, 9] yield 9, and all -1 stays NO_POSITION.
                last = Math.max(last, position);
            }
            return last;
        }
        return RecyclerView.NO_POSITION;
    }
}
