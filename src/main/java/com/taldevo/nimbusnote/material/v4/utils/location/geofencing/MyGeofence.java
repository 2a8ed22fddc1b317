package com.taldevo.nimbusnote.material.v4.utils.location.geofencing;

import com.google.android.gms.location.Geofence;
import com.taldevo.nimbusnote.beans.Reminder;

import co.lorretia.note.utils.geofence.GeofenceItem;

import java.io.Serializable;

/**
 * A 3.x place reminder's geofence as plain values, so a list of them can travel in a service
 * intent: request id, centre, radius in metres, the Geofence transition types it reports, and the
 * reminder it stands for.
 */
public class MyGeofence implements Serializable {
    private final String id;
    private final double latitude;
    private final double longitude;
    private final float radius;
    private final int transitionType;
    private final Reminder reminder;

    public MyGeofence(String id, double latitude, double longitude, float radius, int transitionType, Reminder reminder) {
        this.id = id;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.transitionType = transitionType;
        this.reminder = reminder;
    }

    public Reminder getReminder() {
        return reminder;
    }

    /**
     * Never expires. A dwell transition counts once the device has stayed inside as long as the
     * current app's place reminders wait.
     */
    public Geofence toGeofence() {
        return new Geofence.Builder()
                .setRequestId(id)
                .setCircularRegion(latitude, longitude, radius)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes(transitionType)
                .setLoiteringDelay(GeofenceItem.LOITERING_DELAY_MILLIS)
                .build();
    }

    @Override
    public String toString() {
        return id + " (" + latitude + ", " + longitude + ") r=" + radius;
    }
}
