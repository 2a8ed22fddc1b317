/*
 * Stand-in for smart-location (io.nlopez.smartlocation:library and :rx) written for this build:
 * Maven Central does not serve it. Location comes from android.location.LocationManager (the GPS
 * and network providers that are enabled), which the system or, under Robolectric,
 * ShadowLocationManager supplies. Receives each location.
 */
package io.nlopez.smartlocation;

import android.location.Location;

public interface OnLocationUpdatedListener {

    void onLocationUpdated(Location location);
}
