/*
 * Keeps one Google API client connected to the fused location provider and, on request, either
 * registers high-accuracy location updates that are only logged, or removes them and cancels the
 * alarm broadcast aimed at GeoGpsLocationReceiver. requestOnce drives the work:
 * prepareGoogleClient reports whether the client is connected, and flatMapCompletable picks
 * between those two paths. The client and connectionDisposable are shared state, so each new
 * request disposes the previous chain first. setAppForeground starts this on foreground and tears
 * it down on background.
 */
package co.lorretia.note.utils.geofence

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.util.Log
import co.lorretia.core.utils.PermissionsUtils
import co.lorretia.note.app.App
import co.lorretia.note.receiver.GeoGpsLocationReceiver
import co.lorretia.note.utils.AppConf
import co.lorretia.note.utils.GeoUtils
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import io.reactivex.Completable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * Seconds, since requestOnce passes it to timeout with TimeUnit.SECONDS.
 */
const val GPS_RECONNECT_TIME = 100

class GeoLocationClient {
    internal val context: Context = App.getGlobalAppContext()
    internal var client: GoogleApiClient? = null
    private var connectionDisposable: Disposable? = null

    companion object {
        private var instance: GeoLocationClient? = null
        /**
         * Lazily creates one shared instance; there is no locking, so it expects calls from a
         * single thread.
         */
        fun getInstance(): GeoLocationClient {
            if (instance == null) {
                instance = GeoLocationClient()
            }
            return instance!!
        }
    }

    private val request: LocationRequest

    init {
        val root = LocationRequest()
        // Both intervals are in milliseconds.
        root.fastestInterval = 30000
        root.interval = 10000
        root.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        request = root
    }

    internal val locationListener: LocationCallback = object : LocationCallback() {
        override fun onLocationResult(location: LocationResult?) {
            super.onLocationResult(location)
            Log.d("LocationUpdate", "${location?.lastLocation?.latitude} ${location?.lastLocation?.longitude}")
        }
    }

    fun requestOnce() {
        // A null result from isDisposed is treated as already disposed, so only a live chain is
        // disposed.
        if (null != connectionDisposable && !(connectionDisposable?.isDisposed ?: true)) {
            connectionDisposable?.dispose()
        }
        // requestLocation never signals completion, so the timeout fails the chain after 100
        // seconds. retry() then resubscribes without limit, which repeats the connection check and
        // registers updates again. The else branch completes and ends the chain.
        connectionDisposable = prepareGoogleClient()
                .flatMapCompletable {
                    if (it && AppConf.get().isAddLocationFroNewNotesActive && isGooglePlayServicesAvailable(context) && PermissionsUtils.isLocationPermissionsGranted() && GeoUtils.isGPSTurned(context)) {
                        requestLocation()
                    } else {
                        if (it) {
                            // Updates are removed only when the connection result is true, since
                            // they are tied to that client.
                            LocationServices.FusedLocationApi.removeLocationUpdates(client, locationListener)
                        }
                        // Cancels any alarm whose PendingIntent matches getAlarmPendingIntent,
                        // then completes so retry is not triggered.
                        Completable.create {
                            (context.getSystemService(Context.ALARM_SERVICE) as AlarmManager?)?.cancel(getAlarmPendingIntent(context))
                            if (!it.isDisposed) {
                                it.onComplete()
                            }
                        }
                    }
                }
                .timeout(GPS_RECONNECT_TIME.toLong(), TimeUnit.SECONDS)
                .retry()
                .subscribeOn(Schedulers.single())
                .subscribe(Action {}, Consumer {})
    }


    /**
     * Location updates stop while the app is in the background and are asked for again when it
     * comes back.
     */
    fun setAppForeground(isForeground: Boolean) {
        if (isForeground) {
            requestOnce()
        } else {
            // Stops the retry loop before removing updates, so the chain cannot register them
            // again while in the background.
            connectionDisposable?.dispose()
            // Removal is skipped when the client is missing or not connected.
            client?.takeIf { it.isConnected }?.let {
                LocationServices.FusedLocationApi.removeLocationUpdates(it, locationListener)
            }
        }
    }

    /**
     * Any exception from the check counts as Play Services being unavailable.
     */
    internal fun isGooglePlayServicesAvailable(context: Context): Boolean {
        return try {
            GeoUtils.isGooglePlayServicesAvailable(context)
        } catch (e: Exception) {
            false
        }
    }

    internal fun requestLocation(): Completable {
        return Completable.create {
            try {
                // Removing first keeps one registration of locationListener when this runs again
                // after a retry. Updates are delivered on the main looper.
                LocationServices.FusedLocationApi.removeLocationUpdates(client, locationListener)
                LocationServices.FusedLocationApi.requestLocationUpdates(client, request, locationListener, Looper.getMainLooper())
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    internal fun getAlarmPendingIntent(context: Context): PendingIntent {
        val intent = Intent(context, GeoGpsLocationReceiver::class.java)
        val alarmPendingIntent: PendingIntent
        val requiredFlags = PendingIntent.FLAG_UPDATE_CURRENT
        // Request code 0 and the same intent give a PendingIntent equal to the one used for the
        // alarm, which is what lets cancel find it. FLAG_UPDATE_CURRENT keeps one shared instance.
        alarmPendingIntent = PendingIntent.getBroadcast(context, 0, intent, requiredFlags)
        return alarmPendingIntent
    }

    private fun prepareGoogleClient(): io.reactivex.Single<Boolean> {
        return io.reactivex.Single.create { e ->
            if (null == client) {
                // The client and its listeners are built only on the first call; failure or
                // suspension resolves the Single to false.
                client = GoogleApiClient.Builder(App.getGlobalAppContext()).addApi(LocationServices.API)
                        .addOnConnectionFailedListener(GoogleApiClient.OnConnectionFailedListener { e.onSuccess(false) })
                        .addConnectionCallbacks(object : GoogleApiClient.ConnectionCallbacks {
                            override fun onConnected(p0: Bundle?) {
                                if (!e.isDisposed) {
                                    e.onSuccess(true)
                                }
                            }

                            override fun onConnectionSuspended(p0: Int) {
                                if (!e.isDisposed) {
                                    e.onSuccess(false)
                                }
                            }
                        })
                        .build()
            }
            // If already connected it emits true at once; if it is connecting it waits for the
            // callbacks; otherwise it starts connecting.
            if (client!!.isConnected) {
                if (!e.isDisposed) {
                    e.onSuccess(true)
                }
            } else if (!client!!.isConnecting) {
                client!!.connect()
            }
        }
    }
}
