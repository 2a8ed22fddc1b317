/*
 * Forwards debug messages to Log.d; canLog always returns true, so every message is logged.
 */
package co.lorretia.core.utils;

import android.util.Log;

public class Logger {

    public static void d(String tag, String message) {
        if (canLog()) {
            Log.d(tag, message);
        }
    }

    public static boolean canLog() {
        return true;
    }

}
