/*
 * WebView for note previews that turns quick repeated taps into a double-click callback and
 * reports both the end of a pinch zoom and configuration changes as scale changes. Page JavaScript
 * can also report image clicks through a bridge. All of these reach the single
 * OnPreviewWebViewListener, and each event is dropped when no listener is set.
 */
package com.taldevo.nimbusnote.material.v3.views;

import ablack13.blackhole_core.utils.Logger;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

@Deprecated
public class PreviewNoteWebView extends WebView implements ScaleGestureDetector.OnScaleGestureListener {

    private OnPreviewWebViewListener onPreviewWebViewListener;
    private ScaleGestureDetector detector;
    private Context context;

    /**
     * Time of the last ACTION_DOWN that was not treated as a double click.
     */
    private long lastTimeBackPressed;


    public PreviewNoteWebView(Context context) {
        super(context);
        setup(context);
    }

    public PreviewNoteWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public PreviewNoteWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(context);
    }

    @SuppressLint("JavascriptInterface")
    private void setup(Context context) {
        this.context = context;

        detector = new ScaleGestureDetector(context, this);

        /**
         * Enable javascript on webview and handle javascript callbacks
         */
        getSettings().setJavaScriptEnabled(true);
        // Page scripts reach PanelCallbacks as the global object PCallback.
        addJavascriptInterface(new PanelCallbacks(), "PCallback");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A press within 300 ms of the stored one counts as a double click and is consumed
            // without reaching the scale detector or WebView. The stored time is not updated then,
            // so a third tap within 300 ms of the first also counts.
            if ((System.currentTimeMillis() - lastTimeBackPressed) <= 300) {
                // Without a listener, the press falls through to normal handling and the stored
                // time stays unchanged.
                if (onPreviewWebViewListener != null) {
                    onPreviewWebViewListener.onDoubleClickEvent();
                    return true;
                }
            } else {
                lastTimeBackPressed = System.currentTimeMillis();
            }
        }
        // Every other event goes both to the scale detector and to the WebView's own handling.
        detector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
        // Returning true lets the detector go on to report the gesture.
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
        Logger.d("PreviewNoteWebView", "onScaleChanged");
        if (onPreviewWebViewListener != null) {
            onPreviewWebViewListener.onScaleChanged();
        }
    }

    public OnPreviewWebViewListener getOnPreviewWebViewListener() {
        return onPreviewWebViewListener;
    }

    public void setOnPreviewWebViewListener(OnPreviewWebViewListener onPreviewWebViewListener) {
        this.onPreviewWebViewListener = onPreviewWebViewListener;
    }

    public interface OnPreviewWebViewListener {
        void onImageClick(String path, String[] photos);

        void onScaleChanged();

        void onDoubleClickEvent();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (onPreviewWebViewListener != null) {
            onPreviewWebViewListener.onScaleChanged();
        }
    }

    @Override
    public void addView(View child) {
        super.addView(child);
    }

    /**
     * Handles image click callbacks coming from the page's javascript
     */
    public class PanelCallbacks {
        /**
         * The page calls this on a WebView background thread, not the UI thread, so the listener
         * must move any view work to the main thread. Clicks with an empty path or no photos are
         * dropped.
         */
        @JavascriptInterface
        public void onImageClick(String path, String[] photos) {
            if (path != null && !TextUtils.isEmpty(path) && photos != null && photos.length != 0
                    && onPreviewWebViewListener != null) {
                onPreviewWebViewListener.onImageClick(path, photos);
            }
        }
    }
}
