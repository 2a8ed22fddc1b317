/*
 * Stand-in for smart-location (io.nlopez.smartlocation:library and :rx) written for this build:
 * Maven Central does not serve it. Location comes from android.location.LocationManager (the GPS
 * and network providers that are enabled), which the system or, under Robolectric,
 * ShadowLocationManager supplies. Google Play services' fused location is a Google service, so this
 * is a plain stand-in: it always takes its fallback, the LocationManager.
 */
package io.nlopez.smartlocation.location.providers;

import android.content.Context;

public class LocationGooglePlayServicesWithFallbackProvider extends LocationManagerProvider {

    public LocationGooglePlayServicesWithFallbackProvider(Context context) {
        super(context);
    }
}
