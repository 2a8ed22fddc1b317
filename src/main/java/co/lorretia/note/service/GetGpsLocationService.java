/*
 * Gets one high-accuracy location fix from Google Play services' fused location provider and uses
 * it to set a 45-second exact alarm that broadcasts to GeoGpsLocationReceiver. onCreate builds the
 * GoogleApiClient, onStartCommand connects it, and onConnected either requests updates or cancels
 * the alarm and stops. The first fix logs the coordinates, sets the alarm, removes its listener,
 * disconnects and stops the service. The static isRunning flag follows the service's lifetime.
 * Both alarm helpers build the same PendingIntent, so a cancel matches the alarm that was set.
 */
package co.lorretia.note.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import co.lorretia.core.utils.DeviceUtils;
import co.lorretia.core.utils.Logger;
import co.lorretia.core.utils.PermissionsUtilsCompat;
import co.lorretia.nimbusnote.notification.SyncServiceNotificationManager;
import co.lorretia.note.receiver.GeoGpsLocationReceiver;
import co.lorretia.note.utils.GeoUtils;

import com.bvblogic.nimbusnote.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class GetGpsLocationService extends IntentService implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    private static final String TAG = "GetGpsLocationService";

    /** True from onCreate to onDestroy, so callers start no second run meanwhile. */
    public static boolean isRunning;

    private GoogleApiClient mGoogleApiClient;

    public GetGpsLocationService() {
        super("GetGpsLocationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

    }

    @Override
    public void onCreate() {
        // On API 26 and later (per DeviceUtils.isOreoV26), the sync notification manager's
        // notification is shown for as long as the service lives and is removed in onDestroy.
        super.onCreate();
        isRunning = true;
        if (DeviceUtils.isOreoV26()) {
            SyncServiceNotificationManager.showNotification(this, R.string.common_google_play_services_enable_title);
        }
        // The client has to exist before onStartCommand calls connect on it, and onCreate always
        // runs before the first onStartCommand.
        buildGoogleApiClient();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isRunning = false;
        // Guards against the case where the location callback has already disconnected the client
        // before the service is destroyed.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
        if (DeviceUtils.isOreoV26()) {
            SyncServiceNotificationManager.removeNotification(this);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // super is not called, so the intent is never queued to onHandleIntent. Each start only
        // connects the client, and the work continues in onConnected or onConnectionFailed.
        mGoogleApiClient.connect();
        // The system does not recreate the service after killing it, so an interrupted run
        // schedules nothing further.
        return START_NOT_STICKY;
    }

    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Updates are requested only when GPS is on and location permission is granted. Otherwise
        // the alarm chain is torn down in the else branch.
        if (GeoUtils.isGPSTurned(getApplicationContext()) && PermissionsUtilsCompat.isLocationPermissionsGranted() ) {
            try {
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, getRequestRequest(), new com.google.android.gms.location.LocationListener() {
                    @Override
                    public void onLocationChanged(@NonNull Location location) {
                        Logger.d(TAG, "requestLocationUpdates()::" + location.getLatitude() + " " + location.getLongitude());
                        // If onDestroy has already disconnected the client, a late fix does
                        // nothing. Only the first fix on a live connection sets the alarm and
                        // shuts down.
                        if (mGoogleApiClient.isConnected()) {
                            // schedule the next location check in 45 seconds
                            sendGeoGpsBroadcast(getApplicationContext());
                            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
                            mGoogleApiClient.disconnect();
                            stopSelf();
                        }
                    }
                });
            } catch (SecurityException e) {
                // Permission can be revoked between the check and the request. In that case the
                // service stops without setting an alarm, which ends the periodic chain.
                e.printStackTrace();
                stopSelf();
            }
        } else {
            if (PermissionsUtilsCompat.isLocationPermissionsGranted()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, new com.google.android.gms.location.LocationListener() {
                    @Override
                    public void onLocationChanged(@NonNull Location location) {
                    }
                });
            }
            Logger.d(TAG, "removeLocationUpdates()");
            // Cancelling the pending alarm stops the repeating checks until something sets the
            // alarm again.
            removeGpsAlarmManager(getApplicationContext());
            if (mGoogleApiClient.isConnected()) {
                mGoogleApiClient.disconnect();
            }
            stopSelf();
        }
    }

    @Override
    public void onLocationChanged(Location location) {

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

    @Override
    public void onConnectionSuspended(int i) {
        mGoogleApiClient.connect();
        stopSelf();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // A failed connection stops the service without setting or cancelling the alarm, so any
        // alarm already pending still fires.
        Log.i(TAG, "Connection failed: ConnectionResult.getErrorCode() = " + connectionResult.getErrorCode());
        stopSelf();
    }

    /**
     * Asks for updates every 10 s, or as often as every 5 s at high accuracy. Only the first
     * result is used, because its callback tears the request down.
     */
    private LocationRequest getRequestRequest() {
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setFastestInterval(5 * 1000); // 5 sec
        locationRequest.setInterval(10 * 1000); // 10 sec
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        return locationRequest;
    }

    private PendingIntent getAlarmPendingIntent(Context context){
        Intent geoLocatorServiceIntent = new Intent(context, GeoGpsLocationReceiver.class);
        // Request code 0 and an Intent for the same receiver give an equal PendingIntent on every
        // call. FLAG_UPDATE_CURRENT reuses it, which is what lets cancel in removeGpsAlarmManager
        // match the alarm set in sendGeoGpsBroadcast.
        return PendingIntent.getBroadcast(context, 0, geoLocatorServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void removeGpsAlarmManager(Context context) {
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (alarm != null) {
            alarm.cancel(getAlarmPendingIntent(context));
        }
    }

    private void sendGeoGpsBroadcast(Context context) {
        AlarmManager alarm = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        if (alarm != null) {
            // RTC_WAKEUP wakes the device when the alarm is due. For example, a fix at wall-clock
            // time T fires GeoGpsLocationReceiver at T + 45000 ms.
            alarm.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (45 * 1000), getAlarmPendingIntent(context));
        }
    }
}
