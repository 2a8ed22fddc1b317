/*
 * Gives a LinearLayout single-tap, double-tap and long-press callbacks. Every touch event goes to
 * a GestureDetector, whose listener forwards each recognised gesture to one registered
 * OnTapListener, optionally with a click sound. The detector is built in setup, which each
 * constructor calls, so it exists before any touch arrives.
 */
package ablack13.bulletor.android.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.widget.LinearLayout;

public class LinearLayout2 extends LinearLayout {

    private GestureDetector gestureDetector;
    private OnTapListener listener;
    private boolean withClickSound;

    public LinearLayout2(Context context) {
        super(context);
        setup();
    }

    public LinearLayout2(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setup();
    }


    public LinearLayout2(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    private void setup() {
        setFocusableInTouchMode(false);
        setFocusable(false);
        gestureDetector = new GestureDetector(getContext(), new DoubleTapGestureDetector());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Super runs first so the stock view handling still sees the event, but the value returned
        // comes only from the detector.
        super.onTouchEvent(event);
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * This leaves withClickSound unchanged, so a sound flag set earlier by the two-argument form
     * stays in effect.
     */
    public void setOnTapListener(OnTapListener listener) {
        this.listener = listener;
    }

    /**
     *
     * @param withClickSound
     * ну следует отметить, что воспроизведение звука будет происходить только в случае,  если в
     * "настройках-> звук"  будет активированы флажки "выборы экрана" и "звуки прикосновения".
     * Если флажок не стоит, то звук не будет происходить, это функциональность OC android.
     */
    public void setOnTapListener(OnTapListener listener, boolean withClickSound) {
        this.listener = listener;
        this.withClickSound = withClickSound;
    }


    private class DoubleTapGestureDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Claiming the down event makes the view receive the rest of the gesture. Without it,
            // no tap or long press would be recognised.
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (listener != null) {
                listener.onLongClick();
            }
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (listener != null) {
                listener.onSingleClick();
                if (withClickSound) {
                    playSoundEffect(SoundEffectConstants.CLICK);
                }
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (listener != null) {
                listener.onDoubleClick();
                if (withClickSound) {
                    playSoundEffect(SoundEffectConstants.CLICK);
                    playSoundEffect(SoundEffectConstants.CLICK);
                }
            }
            return true;
        }
    }

    public interface OnTapListener {
        void onSingleClick();
        void onLongClick();
        void onDoubleClick();
    }
}
