/*
 * Turns a GeofenceStatusCodes value into a fixed English message: the three geofence codes get
 * their own text, and any other code gets a generic one. The messages are literal strings rather
 * than resources, so they are not localised. The private constructor leaves only the static
 * method.
 */
package com.taldevo.nimbusnote.material.v4.utils.location.geofencing;

import android.content.Context;

import com.google.android.gms.location.GeofenceStatusCodes;

/**
 * Maps geofence error codes to error messages.
 */
public class GeofenceErrorMessages {
    private GeofenceErrorMessages() {}

    /**
     * Returns the error string for a geofencing error code.
     */
    public static String getErrorString(Context context, int errorCode) {
        context.getResources();
        switch (errorCode) {
            case GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE:
                return "Geofence isn't available";
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES:
                return "Too many geofences";
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS:
                return "Too many pending intents";
            default:
                return "Unknown geofence error";
        }
    }
}
