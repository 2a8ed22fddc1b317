/*
 * Maps a Play services geofence status code to a short English message; three codes get their own
 * text and every other code gets a generic one.
 */
package co.lorretia.note.utils.geofence;

import android.content.Context;

import com.google.android.gms.location.GeofenceStatusCodes;

public class GeofenceErrorMessages {

    private GeofenceErrorMessages() {
    }

    public static String getErrorString(Context context, int errorCode) {
        context.getResources();
        switch (errorCode) {
            case GeofenceStatusCodes
                    .GEOFENCE_NOT_AVAILABLE:
                return "Geofence isn't available";

            case GeofenceStatusCodes
                    .GEOFENCE_TOO_MANY_GEOFENCES:
                return "Too many geofences";
            case GeofenceStatusCodes
                    .GEOFENCE_TOO_MANY_PENDING_INTENTS:
                return "Too many pending intents";
            // Any code not matched above, including success or a newer status code, falls through
            // to here, so the method never returns null.
            default:
                return "Unknown geofence error";
        }
    }
}
