/*
 * Static front end that starts and stops location reminders. It checks location permission and
 * Play services availability, then either hands the user's unshown location reminders to
 * ReminderServiceManager or removes their geofences through a shared GeofencingManagerProvider.
 * All state is static and shared: the provider, a flag saying geofencing was started, and the
 * Disposable of a location-update subscription. GeofencingManagerContextWrapper.init must run
 * first, because several methods use the provider without a null check.
 */
package co.lorretia.note.utils.geofence;

import android.location.Location;
import android.util.Log;

import co.lorretia.core.utils.Logger;
import co.lorretia.core.utils.PermissionsUtilsCompat;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.dao.ReminderObjDao;
import co.lorretia.note.db.tables.ReminderObj;
import co.lorretia.note.utils.GeoUtils;
import co.lorretia.note.utils.reminders.ReminderServiceManager;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class GeofencingManager {

    /**
     * Non-null and not disposed is what isLocationServiceRunning and isServiceRunning report as
     * running.
     */
    private static Disposable locationDisposable;
    private static GeofencingManagerProvider provider;
    /**
     * Set true by start when both checks pass and false by stop; isGeofenceServiceRunning returns
     * it.
     */
    private static boolean isGeofencingRunning;

    /**
     * The provider is created before start, because start's removal path calls it.
     */
    public static void init() {
        provider = new GeofencingManagerProvider();
        start();
    }

    public static void start() {
        Log.d("GeofencingManager", "start1");
        // Permission is checked first, so Play services is probed only when location access is
        // granted.
        if (PermissionsUtilsCompat.isLocationPermissionsGranted() && GeoUtils.isGooglePlayServicesAvailable(GeofencingManagerContextWrapper.getContext())) {
            Log.d("GeofencingManager", "start2");
            // Set before startGeofenceService, which can reset it through stop when there are no
            // reminders.
            isGeofencingRunning = true;
            startGeofenceService();
        } else {
            Log.d("GeofencingManager", "start3");
            stopGeofenceService();
        }
    }

    /**
     * The flag is cleared first; then location updates are disposed and geofences for all unshown
     * location reminders are removed.
     */
    public static void stop() {
        isGeofencingRunning = false;
        stopListenLocationUpdates();
        stopGeofenceService();
    }

    /**
     * Reflects only the location subscription, not the isGeofencingRunning flag.
     */
    private static boolean isServiceRunning() {
        return isLocationServiceRunning();
    }

    public static boolean isGeofenceServiceRunning() {
        return isGeofencingRunning;
    }

    public static boolean isLocationServiceRunning() {
        return locationDisposable != null && !locationDisposable.isDisposed();
    }

    private static void startListenLocationUpdates() {
        // Any earlier subscription is disposed first so only one stays active; each emitted
        // location is only logged.
        if (isLocationServiceRunning()) {
            stopListenLocationUpdates();
        }
        locationDisposable = provider.startListenLocationUpdates().subscribe(
                new Consumer<Location>() {
                    @Override
                    public void accept(Location location) {
                        Logger.d("startListenLocationUpd", " rx_location::[" + location.getLatitude() + "," + location.getLongitude() + "]");
                    }
                }
        );
    }

    private static void stopListenLocationUpdates() {
        if (locationDisposable != null && !locationDisposable.isDisposed()) {
            locationDisposable.dispose();
        }
    }

    private static void startGeofenceService() {
        ReminderObjDao reminderObjDao = DaoProvider.getReminderObjDao();
        List<ReminderObj> reminders = reminderObjDao.getUserAllNotShowedLocationReminders();
        // For a null or empty list, stop runs and clears the flag start just set; its removal step
        // queries again, finds nothing, and removes no geofences.
        if ( reminders == null || reminders.size() == 0){
            GeofencingManager.stop();
        } else {
            ReminderServiceManager.startLocationReminders(reminders);
        }
    }

    private static void stopGeofenceService() {
        ReminderObjDao reminderObjDao = DaoProvider.getReminderObjDao();
        List<ReminderObj> reminders = reminderObjDao.getUserAllNotShowedLocationReminders();
        if ( reminders != null && reminders.size() > 0){
            // Request ids are rebuilt as the decimal string of each reminder's parentId hashCode,
            // so a hash of -42 gives "-42". Removal only matches geofences registered under that
            // same form. blockingGet runs on the calling thread, and the cast relies on toList
            // collecting into an ArrayList.
            ArrayList<String> geofences = (ArrayList<String>)
                    Observable
                            .fromIterable(reminders)
                            .map(reminderObj -> String.valueOf(reminderObj.realmGet$parentId().hashCode()))
                            .toList()
                            .blockingGet();
            provider.removeGeofences(geofences);
        }
        stopListenLocationUpdates();
    }

    /**
     * Checks Play services before permission, the reverse of start, and calls start first whenever
     * isServiceRunning reports no location subscription.
     */
    public static void addGeofence(GeofenceItem geofence) {
        if (GeoUtils.isGooglePlayServicesAvailable(GeofencingManagerContextWrapper.getContext()) && PermissionsUtilsCompat.isLocationPermissionsGranted()) {
            if (!isServiceRunning()) {
                start();
            }
            provider.addGeofence(geofence);
        }
    }

    public static void addGeofences(ArrayList<GeofenceItem> geofences) {
        // Unlike addGeofence, this never calls start.
        if (GeoUtils.isGooglePlayServicesAvailable(GeofencingManagerContextWrapper.getContext()) && PermissionsUtilsCompat.isLocationPermissionsGranted()) {
            provider.addGeofences(geofences);
        }
    }

    public static void removeGeofence(String requestId) {
        // Nothing is removed without location permission, or before init made the provider (the
        // first seconds after a start, e.g. one a geofence broadcast woke).
        if (PermissionsUtilsCompat.isLocationPermissionsGranted() && provider != null) {
            provider.removeGeofence(requestId);
        }
    }

    public static void removeGeofences(ArrayList<String> requestIds) {
        // Unlike removeGeofence, provider is not null-checked here. After removing the given ids,
        // stopGeofenceService also runs if location updates are active, which removes the
        // geofences of all unshown reminders.
        if (PermissionsUtilsCompat.isLocationPermissionsGranted()) {
            provider.removeGeofences(requestIds);
            if (isServiceRunning()) {
                stopGeofenceService();
            }
        }
    }

    public static Location getLastLocation() {
        // Until GeofencingManagerContextWrapper.init has run there is no location yet.
        return provider == null ? null : provider.getLastUserLocation();
    }

    /**
     * Delegates a single-fix request to the provider, so init must have run.
     */
    public static void location(LocationListener locationListener) {
        provider.location(locationListener);
    }
}
