package co.lorretia.note.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import android.support.v4.widget.DrawerLayout;

/**
 * The menu drawer of phones. A drag that starts on the excluded view (for example a horizontal
 * list) stays with that view and does not move the drawer.
 */
public class MyDrawerLayout extends DrawerLayout {

    private View excludedView;

    public MyDrawerLayout(Context context) {
        super(context);
    }

    public MyDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setExcludedViewForScrollBehavior(View view) {
        excludedView = view;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isOnExcludedView(excludedView, ev)) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    static boolean isOnExcludedView(View view, MotionEvent ev) {
        if (view == null || !view.isShown()) {
            return false;
        }
        Rect bounds = new Rect();
        view.getGlobalVisibleRect(bounds);
        return bounds.contains((int) ev.getRawX(), (int) ev.getRawY());
    }
}
