/*
 * Adds or removes location geofences through the Google Play services GeofencingApi as a
 * short-lived started service. Each start queues its intent. Once the GoogleApiClient is
 * connected, onConnected reads each queued intent's ACTION and geofence list into fields and calls
 * addGeofences or removeGeofences. Those methods hand the request to the API, and its result
 * callback disconnects the client and stops the service. A missing permission or an empty removal
 * list stops the service at once. From API 26 a notification is shown from creation until
 * destruction.
 */
package co.lorretia.note.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import co.lorretia.core.utils.DeviceUtils;
import co.lorretia.core.utils.Logger;
import co.lorretia.core.utils.PermissionsUtilsCompat;
import co.lorretia.nimbusnote.notification.SyncServiceNotificationManager;
import co.lorretia.note.utils.geofence.GeofenceItem;
import co.lorretia.note.utils.geofence.GeofenceTransitionsIntentService;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One action per start. onStartCommand keeps the start's request and connects the client, then
 * onConnected reads and performs each waiting action in turn and the service stops itself.
 */
public class GeofencingService extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = "GeofencingService";

    /**
     * Start intent keys: the ACTION value, an ArrayList of GeofenceItem for adds, and an ArrayList
     * of String ids for removes.
     */
    public static String EXTRA_ACTION = "extra_action";
    public static String EXTRA_ADD_GEOFENCES = "extra_add_geofences";
    public static String EXTRA_REMOVE_GEOFENCES = "extra_remove_geofences";

    private GoogleApiClient mGoogleApiClient;
    /**
     * Filled from the latest intent read in onConnected and kept afterwards; getGeofences builds
     * its request from it.
     */
    private List<GeofenceItem> addGeofenceList;
    private List<String> removeGeofenceList;
    /**
     * Kept across starts; onConnected switches on it even when it read no new intent.
     */
    private ACTION mAction;
    // Start requests not yet run, oldest first, so each one waits for the client to connect.
    private final List<Intent> pendingIntents = new ArrayList<>();

    /**
     * Serializable so it can travel as an intent extra.
     */
    public enum ACTION implements Serializable {
        ADD, REMOVE
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if (DeviceUtils.isOreoV26()) {
            SyncServiceNotificationManager.showNotification(this, "Geofencing running");
        }

        // Built once per service instance and reused for every later start.
        buildGoogleApiClient();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (DeviceUtils.isOreoV26()) {
            SyncServiceNotificationManager.removeNotification(this);
        }
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "GeofencingService start");
        if (intent != null) {
            // Queued rather than acted on, because the API calls need a connected client.
            pendingIntents.add(intent);
        }

        // A null intent with no request waiting (a restart of the service) has nothing to run.
        if (pendingIntents.isEmpty()) {
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }
        // connect does nothing on a connected client, so no onConnected would follow.
        if (mGoogleApiClient.isConnected()) {
            onConnected(null);
        } else {
            mGoogleApiClient.connect();
        }
        return super.onStartCommand(intent, flags, startId);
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
        // Starts queued while earlier ones run are handled within this same call.
        do {
            // On a reconnect after a suspension none is waiting, and the last action runs again.
            Intent intent = pendingIntents.isEmpty() ? null : pendingIntents.remove(0);
            if (intent != null) {
                try {
                    mAction = (ACTION) intent.getSerializableExtra(GeofencingService.EXTRA_ACTION);
                    switch (mAction) {
                        case ADD:
                            // A missing extra becomes an empty list, so later steps see an empty
                            // list rather than null.
                            addGeofenceList = (ArrayList<GeofenceItem>) intent.getSerializableExtra(GeofencingService.EXTRA_ADD_GEOFENCES);
                            if (addGeofenceList == null) {
                                addGeofenceList = new ArrayList<>();
                            }
                            break;
                        case REMOVE:
                            removeGeofenceList = (ArrayList<String>) intent.getSerializableExtra(GeofencingService.EXTRA_REMOVE_GEOFENCES);
                            if (removeGeofenceList == null) {
                                removeGeofenceList = new ArrayList<>();
                            }
                            break;
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
            switch (mAction) {
                case ADD:
                    addGeofences();
                    break;
                case REMOVE:
                    removeGeofences();
                    break;
            }
        } while (!pendingIntents.isEmpty());
    }

    private void addGeofences() {
        Logger.d("addGeofences", "mGoogleApiClient.isConnected(): " + mGoogleApiClient.isConnected());
        // Without location permission the request is skipped and the service stops.
        if (PermissionsUtilsCompat.isLocationPermissionsGranted()) {
            try {
                final GeofencingService service = this;
                LocationServices.GeofencingApi.addGeofences(
                        mGoogleApiClient,
                        getGeofencingRequest(),
                        getRequestPendingIntent()
                ).setResultCallback(status -> {
                    Logger.d("GeofencingService", "addGeofences onResult: " + status);
                    if (service.mGoogleApiClient.isConnected()) {
                        service.mGoogleApiClient.disconnect();
                    }
                    service.stopSelf();
                });
            } catch (SecurityException e) {
                e.printStackTrace();
                stopSelf();
            }
        } else {
            stopSelf();
        }
    }

    private void removeGeofences() {
        if (PermissionsUtilsCompat.isLocationPermissionsGranted()) {
            // A null or empty id list skips the API call, and the client is disconnected directly.
            if (removeGeofenceList != null && removeGeofenceList.size() > 0) {
                final GeofencingService service = this;
                LocationServices.GeofencingApi.removeGeofences(
                        mGoogleApiClient,
                        removeGeofenceList
                ).setResultCallback(status -> {
                    if (service.mGoogleApiClient.isConnected()) {
                        service.mGoogleApiClient.disconnect();
                    }
                    service.stopSelf();
                });
            } else {
                mGoogleApiClient.disconnect();
                stopSelf();
            }
        } else {
            stopSelf();
        }
    }

    private GeofencingRequest getGeofencingRequest() {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        builder.addGeofences(getGeofences());
        // With INITIAL_TRIGGER_DWELL, a geofence the device is already inside fires a dwell
        // transition once its loitering delay passes, not an enter transition.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_DWELL);
        return builder.build();
    }

    private List<Geofence> getGeofences() {
        List<Geofence> geofences = new ArrayList<>();

        if (addGeofenceList != null && addGeofenceList.size() > 0) {
            for (GeofenceItem geofenceItem : addGeofenceList) {
                // Each queued item is converted separately; with no items the list is empty.
                geofences.add(geofenceItem.toGeofence());
            }
        }

        Logger.d(TAG, "getGeofences(): " + geofences.size());
        return geofences;
    }

    private PendingIntent getRequestPendingIntent() {
        Intent intent = new Intent(this, GeofenceTransitionsIntentService.class);
        Uri data = Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME));
        intent.setData(data);

        // With request code 0 and FLAG_UPDATE_CURRENT, a matching existing PendingIntent is reused
        // and its extras replaced.
        if (DeviceUtils.isOreoV26()) {
            return PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            return PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }


    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects at once; a successful reconnect calls onConnected again.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.e(TAG, "GoogleApiClient onConnectionFailed");
        // Without a connection no queued action can run, so the service stops and any waiting
        // intents go with it.
        stopSelf();
    }
}
