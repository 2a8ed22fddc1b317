package co.lorretia.note.utils.geofence;

import com.google.android.gms.location.Geofence;

import java.io.Serializable;

/**
 * A place reminder's geofence, kept as plain values so a list of them can travel in a service
 * intent. The request id is the decimal string of the id, the hashCode of the note's global id,
 * which is how reminders are found and removed again.
 */
public class GeofenceItem implements Serializable {

    /** Metres around the reminder's point. */
    public static final float RADIUS = 100;
    /** A device that stays inside this long counts as arrived when the geofence is added. */
    public static final int LOITERING_DELAY_MILLIS = 30 * 1000;

    private final int id;
    private final double latitude;
    private final double longitude;

    public GeofenceItem(int id, double latitude, double longitude) {
        this.id = id;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getRequestId() {
        return String.valueOf(id);
    }

    public Geofence toGeofence() {
        return new Geofence.Builder()
                .setRequestId(getRequestId())
                .setCircularRegion(latitude, longitude, RADIUS)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_DWELL)
                .setLoiteringDelay(LOITERING_DELAY_MILLIS)
                .build();
    }
}
