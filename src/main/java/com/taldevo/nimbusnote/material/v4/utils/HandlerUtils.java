/*
 * Posts runnables onto the main thread through one shared Handler. post is postDelayed with zero
 * delay, given in milliseconds.
 */
package com.taldevo.nimbusnote.material.v4.utils;

import android.os.Handler;
import android.os.Looper;

public class HandlerUtils {

	private static Handler handler = new Handler(Looper.getMainLooper());

	public static void post(Runnable runnable) {
		postDelayed(runnable, 0);
	}

	public static void postDelayed(Runnable runnable, long delay) {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}

		handler.postDelayed(runnable, delay);
	}

}
