/*
 * Static holder of the Context used by the geofence code; init stores it before calling
 * GeofencingManager.init, which needs it.
 */
package co.lorretia.note.utils.geofence;

import android.content.Context;

public class GeofencingManagerContextWrapper {

    private static Context CONTEXT;

    public static void init(Context context) {
        CONTEXT = context;
        GeofencingManager.init();
    }

    public static Context getContext() {
        return CONTEXT;
    }
}
