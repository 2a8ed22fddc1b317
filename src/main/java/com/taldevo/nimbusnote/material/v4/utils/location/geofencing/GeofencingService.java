/*
 * Adds or removes Play services geofences when the service is started with an intent.
 * onStartCommand queues each intent and connects the client (or calls onConnected itself if
 * already connected). onConnected drains the queue, copying each intent's action and data into the
 * fields that addGeofences and removeGeofence read, then stops the service. Added geofences report
 * transitions through a pending intent aimed at GeofenceTransitionsIntentService. onHandleIntent
 * is empty, so all work runs in the client callbacks rather than on the worker thread.
 */
package com.taldevo.nimbusnote.material.v4.utils.location.geofencing;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Started service that reads an ADD or REMOVE action from the intent, connects the Play services
 * client and runs that action once the client is connected.
 */
public class GeofencingService extends IntentService implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = "GeofencingService";
    public static final String EXTRA_REQUEST_IDS = "requestId";

    /**
     * Read as a Serializable ACTION value, so senders must put the enum itself, not its name.
     */
    public static String EXTRA_ACTION = "extra_action";

    public static String EXTRA_GEOFENCES = "extra_geofences";

    private GoogleApiClient mGoogleApiClient;
    private ACTION mAction;
    private List<MyGeofence> myGeofences;
    /**
     * -1 means no request id was given, and removeGeofence then does nothing; an extra of 42
     * removes the geofence whose request id is "42".
     */
    private int ID = -1;
    // Start requests not yet run, oldest first, so each one waits for the client to connect.
    private final List<Intent> pendingIntents = new ArrayList<>();

    public static enum ACTION implements Serializable {
        ADD, REMOVE
    }
    public GeofencingService() {
        super("GeofencingService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

    }

    @Override
    public void onCreate() {
        // The client is built before super.onCreate, so it exists by the time the first
        // onStartCommand uses it.
        buildGoogleApiClient();
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            pendingIntents.add(intent);
        }
        // connect does nothing on a connected client, so no onConnected would follow.
        if (mGoogleApiClient.isConnected()) {
            onConnected(null);
        } else {
            mGoogleApiClient.connect();
        }
        // The intent is also handed to IntentService, which queues it for the empty
        // onHandleIntent.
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
        // The do-while body runs once even when the queue is empty, so the switch then repeats the
        // previous mAction.
        do {
            // On a reconnect after a suspension none is waiting, and the last action runs again.
            Intent intent = pendingIntents.isEmpty() ? null : pendingIntents.remove(0);
            if (intent != null) {
                try {
                    // Kept in fields because the switch below and the add and remove calls read them.
                    mAction = (ACTION) intent.getSerializableExtra(EXTRA_ACTION);
                    switch (mAction) {
                        case ADD:
                            // Unchecked cast: the extra must be an ArrayList of MyGeofence. Only
                            // IllegalStateException is caught around these reads.
                            myGeofences = (ArrayList<MyGeofence>) intent.getSerializableExtra(EXTRA_GEOFENCES);
                            break;
                        case REMOVE:
                            // A missing extra yields -1, which makes removeGeofence skip the call.
                            ID = intent.getIntExtra(EXTRA_REQUEST_IDS, -1);
                            break;
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
            // Fields written by earlier intents persist, so an ADD leaves ID from the last REMOVE
            // untouched and the reverse.
            switch (mAction) {
                case ADD:
                    addGeofences();
                    break;

                case REMOVE:
                    removeGeofence();
                    break;
            }
        } while (!pendingIntents.isEmpty());
        // Stops right after issuing the add and remove calls, without waiting for their result
        // callbacks.
        stopSelf();
    }

    private void addGeofences() {
        Log.d("addGeofences", "mGoogleApiClient.isConnected(): "
                + mGoogleApiClient.isConnected());

        // The result callback disconnects the client once the add finishes; stopSelf has usually
        // already run by then.
        LocationServices.GeofencingApi.addGeofences(mGoogleApiClient, getGeofencingRequest(),
                getRequestPendingIntent()).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {
                Log.d(TAG, "addGeofences onResult: " + status);
                if (mGoogleApiClient.isConnected()) {
                    mGoogleApiClient.disconnect();
                }
            }
        });
    }

    private GeofencingRequest getGeofencingRequest() {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        builder.addGeofences(getGeofences());
        // With the dwell initial trigger, a device already inside a fence fires only after
        // dwelling there, not on an immediate enter.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_DWELL);
        return builder.build();
    }

    private List<Geofence> getGeofences() {
        List<Geofence> list = new ArrayList<>();
        // A null or empty myGeofences produces an empty list, which is still passed to the request
        // builder.
        if (myGeofences != null && myGeofences.size() > 0) {
            for (MyGeofence geofence : myGeofences) {
                list.add(geofence.toGeofence());
            }
        }
        Log.d(TAG, "getGeofences(): " + list.size());
        return list;
    }

    private PendingIntent getRequestPendingIntent() {
        Intent intent = new Intent(this, GeofenceTransitionsIntentService.class);
        // unique data so the pending intent isn't merged with others
        Uri data = Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME));
        intent.setData(data);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching pending intent and replaces
        // its extras rather than creating a new one.
        return PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void removeGeofence() {
        if (ID != -1) {
            List<String> list = new ArrayList<>();
            // The id is sent as its decimal string, so geofences must have been registered under
            // that same string request id.
            list.add(String.valueOf(ID));
            LocationServices.GeofencingApi.removeGeofences(mGoogleApiClient, list);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnecting leads to another onConnected call once the client comes back.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Failure is only logged; queued intents stay in the list and the service is not stopped
        // here.
        Log.e(TAG, "GoogleApiClient onConnectionFailed");
    }
}
