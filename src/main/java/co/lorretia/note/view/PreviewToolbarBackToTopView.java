/*
 * A small view that detects double taps by comparing each click's time with the previous one. When
 * two clicks land within timeout milliseconds, it sends a message to a Handler, and the Handler
 * calls the registered OnDoubleClickListener. A single click only records its time and sets
 * isSingleClicked. Measurement is capped at 300 pixels in each direction.
 */
package co.lorretia.note.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.bvblogic.nimbusnote.R;

public class PreviewToolbarBackToTopView extends LinearLayout{

    private long lastClickTime;
    /**
     * Maximum gap in milliseconds between two clicks for them to count as a double click; it is
     * static, so changing it affects every instance.
     */
    public static int timeout = 300;
    public static final int DOUBLE_CLICK = 102;
    private Handler handler;
    public Thread thread;
    public boolean isSingleClicked;
    private PreviewToolbarBackToTopView.OnDoubleClickListener onDoubleClickListener;

    public interface OnDoubleClickListener {
        void onDoubleClick();
    }

    public PreviewToolbarBackToTopView(Context context) {
        super(context);
        setup();
    }

    public PreviewToolbarBackToTopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    public PreviewToolbarBackToTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    // private methods
    private void setup() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_preview_back_to_top, this, true);

        initHandler();

        setOnClickListener(v -> {
            long currTime = System.currentTimeMillis();
            if (currTime - lastClickTime < PreviewToolbarBackToTopView.timeout) {
                isSingleClicked = false;
                // Resetting to -1 makes the next click start a fresh pair, so three quick clicks
                // give one double click, not two.
                lastClickTime = -1;
                // The listener is reached through the Handler's message queue rather than called
                // inline, so it runs on a later pass of the looper the Handler was created on.
                handler.sendEmptyMessage(PreviewToolbarBackToTopView.DOUBLE_CLICK);
                return;
            }
            lastClickTime = System.currentTimeMillis();
            isSingleClicked = true;
        });
    }

    private void initHandler(){
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == PreviewToolbarBackToTopView.DOUBLE_CLICK) {
                    if (onDoubleClickListener != null) {
                        onDoubleClickListener.onDoubleClick();
                    }
                }
            }
        };
    }

    public void setOnDoubleClickListener(PreviewToolbarBackToTopView.OnDoubleClickListener onDoubleClickListener) {
        this.onDoubleClickListener = onDoubleClickListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's specs are ignored and replaced by AT_MOST 300 pixels for width and height,
        // so the view measures no larger than 300 px either way.
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(300, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(300, MeasureSpec.AT_MOST)
        );
    }
}
