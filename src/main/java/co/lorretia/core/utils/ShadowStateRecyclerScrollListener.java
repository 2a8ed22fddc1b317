package co.lorretia.core.utils;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

/**
 * Shows a shadow over the bottom of a list while more rows lie below the visible part (and the
 * keyboard is hidden), and hides it at the end of the list.
 */
public abstract class ShadowStateRecyclerScrollListener extends RecyclerView.OnScrollListener {
    private final RecyclerView recyclerView;
    private int shadowVisibility = -1;

    public ShadowStateRecyclerScrollListener(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onScrolled(RecyclerView rv, int dx, int dy) {
        super.onScrolled(rv, dx, dy);
        RecyclerView list = recyclerView != null ? recyclerView : rv;
        int visibility = list.canScrollVertically(1) && !isKeyboardVisible() ? View.VISIBLE : View.GONE;
        if (visibility != shadowVisibility) {
            shadowVisibility = visibility;
            onTodoTaskShadowVisibilityChanged(visibility);
        }
    }

    protected abstract void onTodoTaskShadowVisibilityChanged(int visibility);

    protected abstract boolean isKeyboardVisible();
}
