/*
 * Turns ListView item clicks into single-click and double-click events for OnDoubleClickListener.
 * A click counts as a double when it hits the same position as the previous click within timeout
 * milliseconds. Any other click is a single click, whose report is held back by a worker thread
 * for timeout and then posted to the view. The report is delivered only if no double click has
 * cleared isSingleClicked in the meantime. pos, lastClickTime and isSingleClicked carry click
 * state between calls, and both event kinds pass through one Handler.
 */
package com.taldevo.nimbusnote.utils;

import ablack13.blackhole_core.utils.Logger;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class DoubleTapListView extends ListView {

    private Handler handler;
    /**
     * Message codes; only the message's what field selects the branch.
     */
    private final int SINGLE_CLICK = 101;
    private final int DOUBLE_CLICK = 102;

    private OnDoubleClickListener doubleClickListener;

    private Thread thread;
    private boolean isSingleClicked;
    private int pos;
    /**
     * Double-click window in milliseconds, and also the delay before a single click is reported.
     */
    private int timeout = 500;
    private long lastClickTime;


    public DoubleTapListView(Context context) {
        super(context);
        init();
    }

    public DoubleTapListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DoubleTapListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {

        // Built in the constructor, so it binds to that thread's looper; a no-argument Handler
        // needs the constructing thread to have one.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Logger.d("TAG", "Msg.arg1 = " + msg.arg1);
                switch (msg.what) {
                    case SINGLE_CLICK:

                        if (thread != null && thread.isAlive()) {
                            thread.interrupt();
                        }

                        // Copied before the delay because pos may change, or become -1, while the
                        // thread sleeps.
                        final int clickedPos = pos;
                        thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(timeout);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                                // The flag is read only after the delay, so a double click inside
                                // the window suppresses this report. For example, taps on row 3 at
                                // 0 ms and 300 ms give 300 < 500, a double click, and the post at
                                // about 500 ms does nothing.
                                DoubleTapListView.this.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isSingleClicked){
                                            doubleClickListener.onItemSingleClickListener(clickedPos);
                                        }
                                    }
                                });
                            }
                        });

                        thread.start();

                        break;
                    case DOUBLE_CLICK:
                        doubleClickListener.onItemDoubleClickListener(pos);
                        // Reset so the next tap matches no row and starts a fresh single click.
                        pos = -1;
                        break;
                }
            }
        };

        setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                long currTime = System.currentTimeMillis();

                Logger.d("TAG", "curTime" + (currTime - lastClickTime));
                if (pos == position){
                    // Because a double click sets lastClickTime to -1, the difference after it
                    // exceeds timeout, so a quick third tap counts as a new single click.
                    if (currTime - lastClickTime < timeout) {
                        isSingleClicked = false;
                        Logger.d("TAG", "Double click 1");
                        handler.sendEmptyMessage(DOUBLE_CLICK);
                        // don't allow 3 clicks
                        lastClickTime = -1;
                    } else {
                        isSingleClicked = true;
                        Logger.d("TAG", "Single click 2");
                        handler.sendEmptyMessage(SINGLE_CLICK);
                        lastClickTime = System.currentTimeMillis();
                        pos = position;
                    }
                }
                else {
                    isSingleClicked = true;
                    Logger.d("TAG", "Single click 1");
                    handler.sendEmptyMessage(SINGLE_CLICK);
                    lastClickTime = System.currentTimeMillis();
                    pos = position;
                }
            }
        });
    }

    public void setOnDoubleClickLickListener(OnDoubleClickListener doubleClickListener){
        this.doubleClickListener = doubleClickListener;
    }

    public static abstract class OnDoubleClickListener{
        public abstract void onItemSingleClickListener(int pos);
        public abstract void onItemDoubleClickListener(int pos);
    }
}
