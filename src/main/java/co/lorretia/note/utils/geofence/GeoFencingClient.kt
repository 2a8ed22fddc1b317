/*
 * Adds and removes Android geofences through the Play services GeofencingApi, using one lazily
 * built GoogleApiClient kept in client. Each add or remove first runs prepareGoogleClient, which
 * connects the client or reuses it and emits whether it is usable. The request is sent only when
 * that result is true and location permission is granted; otherwise the Completable just
 * completes. Transitions go to GeofenceTransitionsIntentService through the PendingIntent from
 * getRequestPendingIntent. A shared instance comes from getInstance.
 */
package co.lorretia.note.utils.geofence

import android.app.PendingIntent
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import co.lorretia.core.utils.DeviceUtils
import co.lorretia.core.utils.PermissionsUtils
import co.lorretia.note.app.App
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationServices
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.SingleEmitter

class GeoFencingClient {
    /**
     * Null until the first prepareGoogleClient call, then reused by every later add and remove.
     */
    var client : GoogleApiClient? = null

    fun add(items: List<GeofenceItem>): Completable {

        if (items.isEmpty())
            return Completable.complete()

        return prepareGoogleClient()
                .flatMapCompletable {
                    // The result callback completes the emitter without checking the status, so a
                    // rejected request still completes rather than signalling an error.
                    if (it && PermissionsUtils.isLocationPermissionsGranted()) Completable.create { emitter ->
                        LocationServices.GeofencingApi.addGeofences(client,
                                GeofencingRequest.Builder()
                                        .addGeofences(items.map { it.toGeofence() })
                                        .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_DWELL)
                                        .build(), getRequestPendingIntent()
                        ).setResultCallback { emitter.onComplete() }
                    }
                    else
                        Completable.complete()
                }
    }

    /**
     * The strings are geofence request IDs, the ones the geofences were added with.
     */
    fun remove(item: String): Completable {
        return remove(arrayListOf(item))
    }

    fun remove(items: ArrayList<String>): Completable {

        if (items.isEmpty())
            return Completable.complete()

        return prepareGoogleClient()
                .flatMapCompletable {
                    if (it && PermissionsUtils.isLocationPermissionsGranted() && items.isNotEmpty()) Completable.create { emitter ->
                        LocationServices.GeofencingApi.removeGeofences(client, items)
                                .setResultCallback { emitter.onComplete() }
                    }
                    else
                        Completable.complete()
                }

    }

    /**
     * The context, request code 0 and intent are the same on every call. FLAG_UPDATE_CURRENT
     * therefore returns one shared PendingIntent for all registered geofences.
     */
    internal fun getRequestPendingIntent(): PendingIntent {
        val intent = Intent(App.getGlobalAppContext(), GeofenceTransitionsIntentService::class.java)
        intent.data = Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME))

        return if (DeviceUtils.isOreoV26()) {
            PendingIntent.getBroadcast(App.getGlobalAppContext(), 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT)
        } else {
            PendingIntent.getBroadcast(App.getGlobalAppContext(), 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT)
        }

    }

    // Emits true once the Google API client is connected, false if connecting fails or is suspended
    private fun prepareGoogleClient() : Single<Boolean> {
        // The first call builds the client with listeners bound to that first emitter. Later calls
        // register fresh listeners for their own emitter.
        return Single.create { e: SingleEmitter<Boolean> ->
            if (client == null) client = GoogleApiClient.Builder(App.getGlobalAppContext())
                    .addApi(LocationServices.API)
                    .addOnConnectionFailedListener {
                        // These builder listeners stay on the client and keep pointing at the
                        // first emitter; RxJava ignores onSuccess on an emitter that has already
                        // finished.
                        e.onSuccess(false)
                    }
                    .addConnectionCallbacks(object: GoogleApiClient.ConnectionCallbacks{
                        override fun onConnected(p0: Bundle?) {
                            e.onSuccess(true)
                        }
                        override fun onConnectionSuspended(p0: Int) {
                            e.onSuccess(false)
                        }
                    })
                    .build()
            else {
                val failedListener = GoogleApiClient.OnConnectionFailedListener { e.onSuccess(false) }
                val callbacks = object: GoogleApiClient.ConnectionCallbacks{
                    override fun onConnected(p0: Bundle?) {
                        e.onSuccess(true)
                    }
                    override fun onConnectionSuspended(p0: Int) {
                        e.onSuccess(false)
                    }
                }
                // Runs when this Single succeeds or is disposed, so per-call listeners do not
                // build up on the shared client.
                e.setCancellable {
                    client?.unregisterConnectionFailedListener(failedListener)
                    client?.unregisterConnectionCallbacks(callbacks)
                }
                client!!.registerConnectionFailedListener(failedListener)
                client!!.registerConnectionCallbacks(callbacks)
            }

            // A client that is already connected gets true at once, because onConnected will not
            // fire again. While a connection is in progress, the call waits for the callbacks
            // instead of calling connect a second time.
            if (client!!.isConnected)
                e.onSuccess(true)
            else if (!client!!.isConnecting)
               client!!.connect()
        }
    }

    companion object {
        private var instance: GeoFencingClient? = null

        /**
         * Creates the instance on the first call and returns that same object afterwards.
         */
        fun getInstance(): GeoFencingClient {
            if (instance == null) instance = GeoFencingClient()
            return instance!!
        }
    }
}
