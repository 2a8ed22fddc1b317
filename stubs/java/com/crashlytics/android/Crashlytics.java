/*
 * Stand-in for Crashlytics (Fabric's crash reporter) written for this build: Maven Central does not
 * serve it. A plain stand-in for the crash-reporting service, with only the members the app calls:
 * reports go to android.util.Log and nowhere else.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    /** Logs a handled exception with its stack trace. */
    public static void logException(Throwable throwable) {
        Log.w(TAG, "Non-fatal exception", throwable);
    }

    /** Logs a breadcrumb message. */
    public static void log(String message) {
        Log.i(TAG, String.valueOf(message));
    }
}
