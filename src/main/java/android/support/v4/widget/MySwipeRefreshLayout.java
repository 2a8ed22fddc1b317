package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pull-to-sync layout of the 3.x notes list (AllNotesListFragment). Its callers use only the
 * SwipeRefreshLayout members, so it adds nothing to them.
 */
public class MySwipeRefreshLayout extends SwipeRefreshLayout {

    public MySwipeRefreshLayout(Context context) {
        super(context);
    }

    public MySwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
