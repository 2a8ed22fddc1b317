/*
 * Tracks the app bar's collapse offset and reduces it to a two-value state: EXPANDED at offset 0
 * and COLLAPSED once the offset reaches the full scroll range. The one optional listener is
 * notified only when that state actually changes. Code can also move the bar to either end with an
 * animation.
 */
package co.lorretia.nimbusnote.views;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.appbar.AppBarLayout;

/**
 * An app bar that reports when it becomes fully expanded or fully collapsed, and that can be sent to
 * either state from code.
 */
public class ControllingAppBarLayout extends AppBarLayout {

    public enum State {EXPANDED, COLLAPSED}

    public interface StateListener {
        void onChangeState(State state);
    }

    private StateListener listener;
    /**
     * Starts as EXPANDED without telling the listener, so the first callback comes only after a
     * later change.
     */
    private State state = State.EXPANDED;

    public ControllingAppBarLayout(Context context) {
        this(context, null);
    }

    public ControllingAppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The offset is 0 when the bar is fully open and grows negative as it scrolls away. With a
        // scroll range of 200, an offset of -200 gives COLLAPSED, while -120 matches neither
        // branch and keeps the last state.
        addOnOffsetChangedListener((OnOffsetChangedListener) (appBarLayout, verticalOffset) -> {
            if (verticalOffset == 0) {
                changeState(State.EXPANDED);
            } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                changeState(State.COLLAPSED);
            }
        });
    }

    private void changeState(State newState) {
        // Offset callbacks arrive on every scroll step, so repeated reports of the same end are
        // dropped here and the listener fires once per transition.
        if (state == newState) return;
        state = newState;
        if (listener != null) listener.onChangeState(newState);
    }

    public StateListener getListener() {
        return listener;
    }

    public void setListener(StateListener listener) {
        this.listener = listener;
    }

    public State getState() {
        return state;
    }

    /**
     * Expands or collapses the bar (animated), then runs onRequested.
     */
    public void swishToState(State target, Runnable onRequested) {
        // onRequested runs straight after the animated request is made.
        setExpanded(target == State.EXPANDED, true);
        if (onRequested != null) onRequested.run();
    }
}
