package com.norneno.urclient;

import android.util.Log;

/**
 * The client's log: one line under the tag, headed by the topic; an important line is written at
 * warning level, any other at debug level.
 */
public class Logger {

    public static void log(String tag, String message, boolean important, String topic) {
        String line = topic == null ? message : topic + ": " + message;
        if (important) {
            Log.w(tag, line);
        } else {
            Log.d(tag, line);
        }
    }
}
