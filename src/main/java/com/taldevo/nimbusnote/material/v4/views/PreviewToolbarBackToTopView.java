/*
 * A view that inflates its own layout and reports double taps to a listener. Each click is
 * compared with the previous click time. When two clicks fall within timeout, a message goes to a
 * Handler, which calls onDoubleClick. Its measured size is capped at 300 px per side.
 */
package com.taldevo.nimbusnote.material.v4.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.bvblogic.nimbusnote.R;

public class PreviewToolbarBackToTopView extends LinearLayout {

    public static final int DOUBLE_CLICK = 102;
    /**
     * Static, so changing it changes the double-click window for every instance.
     */
    public static int timeout = 300;
    private long lastClickTime;
    private Handler handler;
    private OnDoubleClickListener onDoubleClickListener;
    public boolean isSingleClicked;
    public Thread thread;

    public PreviewToolbarBackToTopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    public PreviewToolbarBackToTopView(Context context) {
        super(context);
        setup();
    }

    public PreviewToolbarBackToTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    private void setup() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_preview_back_to_top, this, true);
        initHandler();
        setOnClickListener(view -> {
            long clickTime = System.currentTimeMillis();
            // First click at 1000 ms stores 1000; a click at 1200 ms is 200 < 300, so it is a
            // double click.
            if ((clickTime - lastClickTime) < timeout) {
                isSingleClicked = false;
                // Reset so a third quick click counts as single, not a second double.
                lastClickTime = -1;
                handler.sendEmptyMessage(DOUBLE_CLICK);
            } else {
                lastClickTime = System.currentTimeMillis();
                isSingleClicked = true;
            }
        });
    }

    private void initHandler() {
        // Created in the constructor without a Looper, so it uses the Looper of the thread that
        // builds the view.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case DOUBLE_CLICK:
                        if (onDoubleClickListener != null) onDoubleClickListener.onDoubleClick();
                        break;
                }
            }
        };
    }

    public void setOnDoubleClickListener(OnDoubleClickListener onDoubleClickListener) {
        this.onDoubleClickListener = onDoubleClickListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Parent measure specs are ignored; both sides are measured at most 300 px.
        int width = MeasureSpec.makeMeasureSpec(300, MeasureSpec.AT_MOST);
        int height = MeasureSpec.makeMeasureSpec(300, MeasureSpec.AT_MOST);
        super.onMeasure(width, height);
    }

    public interface OnDoubleClickListener {

        void onDoubleClick();
    }
}
