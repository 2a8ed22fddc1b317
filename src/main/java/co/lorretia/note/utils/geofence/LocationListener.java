/*
 * Callback that receives a Location once a fix is obtained.
 */
package co.lorretia.note.utils.geofence;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
