/*
 * A Builder creates the manager and a GoogleApiClient that reports both connection callbacks to
 * it, and build() starts the connection. The result is handled in onConnected: the last location
 * is read inside HandlerUtils.post, passed to the listener, and then the listener is cleared and
 * the client disconnected. Each manager therefore delivers at most one location. A failed
 * connection drops the client, while a suspended one reconnects the same client.
 */
package com.taldevo.nimbusnote.material.v4.utils.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresPermission;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.Places;
import com.taldevo.nimbusnote.application.App;
import co.lorretia.core.utils.HandlerUtils;
import co.lorretia.note.utils.GeoUtils;
import co.lorretia.core.utils.PermissionsUtilsCompat;

/**
 * Fetches the last known location once.
 * <p>
 * Usage: create a {@link Builder}, set an {@link OnLocationListener}
 * and call {@link Builder#build()}. The listener is only called
 * when GPS is turned on.
 */
public class CurrentLocationManager implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Assigned only by the Builder and set to null in onConnectionFailed.
     */
    private GoogleApiClient googleApiClient;
    /**
     * Cleared after one delivery or when GPS is off, so a later onConnected cannot call it again.
     */
    private OnLocationListener locationListener;

    @Override
    @SuppressLint("MissingPermission")
    public void onConnected(@Nullable Bundle bundle) {
        // When GPS is off the listener is dropped without being called, and a still-connected
        // client is disconnected.
        if (GeoUtils.isGPSTurned(App.getGlobalAppContext())) {
            HandlerUtils.post(() -> {
                Location location = null;
                // Without location permission the listener still runs, but it receives null.
                if (PermissionsUtilsCompat.isLocationPermissionsGranted()) {
                    location = LocationServices.FusedLocationApi.getLastLocation(
                            googleApiClient);
                }
                if (locationListener != null) {
                    locationListener.onGetLocation(location);
                }

                // Clearing the listener and disconnecting ends this manager's single use, so a new
                // Builder is needed for another fix.
                locationListener = null;
                googleApiClient.disconnect();
            });
        } else if (googleApiClient != null && googleApiClient.isConnected()) {
            locationListener = null;
            googleApiClient.disconnect();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects the same client, so onConnected runs again and delivers the location if the
        // listener is still set.
        googleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Disconnects only if a connection exists or is in progress, then drops the client, which
        // leaves this manager unusable.
        if (googleApiClient.isConnected() ||
                googleApiClient.isConnecting()) {
            googleApiClient.disconnect();
        }
        googleApiClient = null;
    }

    public interface OnLocationListener {
        void onGetLocation(Location location);
    }

    public static class Builder {

        private CurrentLocationManager locationManager;

        /**
         * Each Builder creates its own manager and client, with location and Places APIs added.
         */
        public Builder() {
            locationManager = new CurrentLocationManager();
            locationManager.googleApiClient = new GoogleApiClient.Builder(App.getGlobalAppContext())
                    .addConnectionCallbacks(locationManager)
                    .addOnConnectionFailedListener(locationManager)
                    .addApi(LocationServices.API)
                    .addApi(Places.GEO_DATA_API)
                    .addApi(Places.PLACE_DETECTION_API)
                    .build();
        }

        public Builder setOnLocationListener(OnLocationListener locationListener) {
            locationManager.locationListener = locationListener;
            return this;
        }

        /**
         * Call setOnLocationListener before build(), because onConnected reads the listener once
         * the client connects; the location arrives only through the listener.
         */
        @RequiresPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
        public void build() {
            locationManager.googleApiClient.connect();
        }
    }

}
