/*
 * Schedules runnables to run on the main thread through one Handler bound to the main looper.
 */
package co.lorretia.core.utils;

import android.os.Handler;
import android.os.Looper;

public class HandlerUtils {

    private static Handler handler = new Handler(Looper.getMainLooper());

    public static void post(Runnable r) {
        // A zero delay still queues the runnable, so it runs on a later main-loop pass, not
        // inline.
        postDelayed(r, 0);
    }

    public static void postDelayed(Runnable r, long delay) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }

        handler.postDelayed(r, delay);
    }

    public static void removeAction(Runnable r) {
        if (handler != null) {
            // Removes only pending posts of this same Runnable instance.
            handler.removeCallbacks(r);
        }
    }

}
