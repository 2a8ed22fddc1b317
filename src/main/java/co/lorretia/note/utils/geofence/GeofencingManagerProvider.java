/*
 * Does the platform work behind GeofencingManager. At construction it builds one SmartLocation
 * location control, which it exposes as an Rx stream or a last known location. Add and remove
 * requests become Intents for GeofencingService that carry an action plus the list of items or
 * ids. Services are started with startForegroundService when DeviceUtils.isOreoV26 reports true,
 * and with startService otherwise. The context wrapper must be initialized before construction,
 * because the constructor reads its Context.
 */
package co.lorretia.note.utils.geofence;

import android.content.Intent;
import android.location.Location;

import co.lorretia.core.utils.DeviceUtils;
import co.lorretia.note.app.App;
import co.lorretia.note.service.GeofencingService;

import io.nlopez.smartlocation.SmartLocation;
import io.nlopez.smartlocation.location.config.LocationParams;
import io.nlopez.smartlocation.location.providers.LocationGooglePlayServicesWithFallbackProvider;
import io.nlopez.smartlocation.rx.ObservableFactory;
import io.reactivex.Observable;

import java.util.ArrayList;

class GeofencingManagerProvider {

    private SmartLocation.LocationControl locationControl;

    /**
     * Uses the Play services provider with fallback and default LocationParams; the same control
     * backs both the stream and getLastUserLocation.
     */
    public GeofencingManagerProvider() {
        SmartLocation smartLocation = SmartLocation.with(GeofencingManagerContextWrapper.getContext());
        locationControl = smartLocation
                .location(new LocationGooglePlayServicesWithFallbackProvider(GeofencingManagerContextWrapper.getContext()))
                .config(new LocationParams.Builder().build());
    }

    Observable<Location> startListenLocationUpdates() {
        return ObservableFactory.from(locationControl);
    }

    /**
     * A null item is dropped; otherwise it is wrapped in a one-element list so single and bulk
     * adds send the same ADD intent.
     */
    public void addGeofence(GeofenceItem geofence) {
        if (geofence != null) {
            ArrayList<GeofenceItem> geofences = new ArrayList<>();
            geofences.add(geofence);
            addGeofences(geofences);
        }
    }

    public void addGeofences(ArrayList<GeofenceItem> geofences) {
        // A null or empty list starts no service.
        if (geofences != null && geofences.size() > 0) {
            Intent geofencingService = new Intent(App.getGlobalAppContext(), GeofencingService.class);
            geofencingService.putExtra(GeofencingService.EXTRA_ACTION, GeofencingService.ACTION.ADD);
            // The ArrayList goes through the Serializable overload of putExtra.
            geofencingService.putExtra(GeofencingService.EXTRA_ADD_GEOFENCES, geofences);
            if (DeviceUtils.isOreoV26()) {
                App.getGlobalAppContext().startForegroundService(geofencingService);
            } else {
                App.getGlobalAppContext().startService(geofencingService);
            }
        }
    }


    public Location getLastUserLocation() {
        return locationControl.getLastLocation();
    }

    /**
     * Unlike addGeofence, a null id is not filtered out and is sent inside the list.
     */
    public void removeGeofence(String requestId) {
        ArrayList<String> requests = new ArrayList<>();
        requests.add(requestId);
        removeGeofences(requests);
    }

    public void removeGeofences(ArrayList<String> requestIds) {
        // There is no empty check here, so an empty list still starts the service with REMOVE.
        Intent geofencingService = new Intent(App.getGlobalAppContext(), GeofencingService.class);
        geofencingService.putExtra(GeofencingService.EXTRA_ACTION, GeofencingService.ACTION.REMOVE);
        geofencingService.putExtra(GeofencingService.EXTRA_REMOVE_GEOFENCES, requestIds);
        if (DeviceUtils.isOreoV26()) {
            App.getGlobalAppContext().startForegroundService(geofencingService);
        } else {
            App.getGlobalAppContext().startService(geofencingService);
        }
    }

    /**
     * Builds a separate SmartLocation request with its default provider rather than the stored
     * control and takes one fix. The listener is called only when both the location and the
     * listener are non-null.
     */
    public void location(LocationListener listener) {
        SmartLocation
                .with(GeofencingManagerContextWrapper.getContext())
                .location()
                .oneFix()
                .start(location -> {
                    if (location != null && listener != null) {
                        listener.onLocationChanged(location);
                    }
                });
    }
}
