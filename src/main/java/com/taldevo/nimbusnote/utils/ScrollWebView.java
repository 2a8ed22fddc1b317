/*
 * A WebView that reports a double tap, meaning two ACTION_DOWN events within 300 ms, to its
 * hosting Context, which must implement Callbacks. Touch events still pass through to the normal
 * WebView handling.
 */
package com.taldevo.nimbusnote.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public final class ScrollWebView extends WebView {

	private long lastTimeBackPressed;

	private Callbacks callbacks;

	private Context context;

	public ScrollWebView(Context context) {
		super(context);

		init(context);
	}

	public ScrollWebView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context);
	}

	private void init(Context context) {
		this.context = context;
		// Throws ClassCastException if the Context does not implement Callbacks.
		this.callbacks = (Callbacks) context;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// The timestamp is not reset after a double tap, so a third tap within 300 ms of the
			// first also fires.
			if ((System.currentTimeMillis() - lastTimeBackPressed) <= 300) {
				doubleClick();
			} else {
				lastTimeBackPressed = System.currentTimeMillis();
			}
		}
		return super.onTouchEvent(event);
	}

	private void doubleClick() {
		callbacks.onWebViewDoubleClickEvent();
	}


	public interface Callbacks {
		void onWebViewDoubleClickEvent();
	}

}
