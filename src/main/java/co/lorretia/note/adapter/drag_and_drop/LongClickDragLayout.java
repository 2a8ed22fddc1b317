/*
 * A linear layout that turns a press held past a timeout into drag events. ACTION_DOWN records the
 * press time, and up or cancel clears it. Any other action, such as a move, is forwarded to the
 * listener only after the timeout has passed. Touches are claimed only while a listener is set.
 */
package co.lorretia.note.adapter.drag_and_drop;

import android.content.Context;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class LongClickDragLayout extends LinearLayout {

    /**
     * Hold time in milliseconds before further events count as a drag.
     */
    private final long TIME_OUT = 400;
    /**
     * Zero means no press is in progress, which hasTimeOut checks first.
     */
    private long lastLongClickTime;
    private LongClickDragLayoutListener listener;

    public LongClickDragLayout(Context context) {
        super(context);
    }

    public LongClickDragLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LongClickDragLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setListener(LongClickDragLayoutListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.d("LongClickDragLayout", event.toString());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                lastLongClickTime = System.currentTimeMillis();
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:{
                lastLongClickTime = 0;
                break;
            }
            default: {
                if (hasTimeOut() && listener != null) {
                    listener.onDragAfterLongClick(event);
                }
            }

        }
        // Returning false for ACTION_DOWN when there is no listener means the rest of that gesture
        // is not delivered to this view.
        return listener != null;
    }

    private boolean hasTimeOut() {
        if (lastLongClickTime == 0) {
            return false;
        }
        // The comparison is strict. After a press at 1000 ms, a move at 1401 ms is forwarded, but
        // one at 1400 ms is not.
        return System.currentTimeMillis() > lastLongClickTime + TIME_OUT;
    }

    public interface LongClickDragLayoutListener {
        void onDragAfterLongClick(MotionEvent event);
    }
}
