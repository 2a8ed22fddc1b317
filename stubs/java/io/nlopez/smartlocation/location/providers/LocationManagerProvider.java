/*
 * Stand-in for smart-location (io.nlopez.smartlocation:library and :rx) written for this build:
 * Maven Central does not serve it. Location comes from android.location.LocationManager (the GPS
 * and network providers that are enabled), which the system or, under Robolectric,
 * ShadowLocationManager supplies. This provider asks the LocationManager directly; without the
 * location permission it delivers nothing and knows no last location.
 */
package io.nlopez.smartlocation.location.providers;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.location.LocationProvider;
import io.nlopez.smartlocation.location.config.LocationParams;

/**
 * Registers one listener, on the main looper, with every enabled provider except the passive one.
 * In single-update mode the first fix removes that listener from all of them. Calling start again
 * first drops the earlier registration. The last location is the newest last-known fix by its
 * time.
 */
public class LocationManagerProvider implements LocationProvider {

    private static final String TAG = "LocationManagerProvider";

    private final LocationManager locationManager;
    private LocationListener updates;

    public LocationManagerProvider(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public void start(final OnLocationUpdatedListener listener, LocationParams params, final boolean singleUpdate) {
        stop();
        updates = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (singleUpdate) {
                    stop();
                }
                listener.onLocationUpdated(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        try {
            for (String provider : enabledProviders()) {
                locationManager.requestLocationUpdates(provider, params.getInterval(), params.getDistance(),
                        updates, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            Log.w(TAG, "No location permission", e);
        }
    }

    @Override
    public void stop() {
        if (updates != null) {
            locationManager.removeUpdates(updates);
            updates = null;
        }
    }

    @Override
    public Location getLastLocation() {
        Location newest = null;
        try {
            for (String provider : enabledProviders()) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
        } catch (SecurityException e) {
            Log.w(TAG, "No location permission", e);
        }
        return newest;
    }

    private List<String> enabledProviders() {
        List<String> providers = new ArrayList<>(locationManager.getProviders(true));
        providers.remove(LocationManager.PASSIVE_PROVIDER);
        return providers;
    }
}
