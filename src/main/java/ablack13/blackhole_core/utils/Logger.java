/*
 * Gates debug logging behind canLog(); because canLog returns false, d never writes anything.
 */
package ablack13.blackhole_core.utils;

import android.util.Log;

public class Logger {

    public static void d(String tag, String txt) {
        if (canLog())
            Log.d(tag, txt);
    }

    public static boolean canLog() {
        return false;
    }
}
