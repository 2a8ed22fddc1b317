package co.lorretia.note.view;

import android.content.Context;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The menu pane of wide screens. A drag that starts on the excluded view stays with that view and
 * does not slide the pane.
 */
public class MySlidingPaneLayout extends SlidingPaneLayout {

    private View excludedView;

    public MySlidingPaneLayout(Context context) {
        super(context);
    }

    public MySlidingPaneLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MySlidingPaneLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setExcludedViewForScrollBehavior(View view) {
        excludedView = view;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (MyDrawerLayout.isOnExcludedView(excludedView, ev)) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
