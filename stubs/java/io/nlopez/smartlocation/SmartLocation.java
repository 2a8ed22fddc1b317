/*
 * Stand-in for smart-location (io.nlopez.smartlocation:library and :rx) written for this build:
 * Maven Central does not serve it. Location comes from android.location.LocationManager (the GPS
 * and network providers that are enabled), which the system or, under Robolectric,
 * ShadowLocationManager supplies. Entry point: SmartLocation.with(context).location()...
 */
package io.nlopez.smartlocation;

import android.content.Context;
import android.location.Location;

import io.nlopez.smartlocation.location.LocationProvider;
import io.nlopez.smartlocation.location.config.LocationParams;
import io.nlopez.smartlocation.location.providers.LocationManagerProvider;

public class SmartLocation {

    private final Context context;

    private SmartLocation(Context context) {
        this.context = context;
    }

    public static SmartLocation with(Context context) {
        return new SmartLocation(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    /** Location from the LocationManager's enabled providers. */
    public LocationControl location() {
        return location(new LocationManagerProvider(context));
    }

    public LocationControl location(LocationProvider provider) {
        return new LocationControl(provider);
    }

    /** Starts, stops and reads one provider, with its parameters. */
    public static class LocationControl {

        private final LocationProvider provider;
        private LocationParams params = new LocationParams.Builder().build();
        private boolean oneFix;

        LocationControl(LocationProvider provider) {
            this.provider = provider;
        }

        public LocationControl config(LocationParams params) {
            this.params = params;
            return this;
        }

        /** After start, only the first location is delivered; then updates stop. */
        public LocationControl oneFix() {
            oneFix = true;
            return this;
        }

        public void start(OnLocationUpdatedListener listener) {
            provider.start(listener, params, oneFix);
        }

        public void stop() {
            provider.stop();
        }

        /** The newest location the device already knows, or null. */
        public Location getLastLocation() {
            return provider.getLastLocation();
        }
    }
}
