/*
 * Decides, shortly after init is called, whether geofencing should run. On the main thread it
 * initialises the geofencing context wrapper. It then starts the geofence service if GPS is on and
 * location permission is granted, and stops it otherwise. Both branches act only once the database
 * is initialized, and they change the service only when its running state differs from the wanted
 * one.
 */
package co.lorretia.nimbusnote.utils

import android.annotation.SuppressLint
import android.content.Context

import co.lorretia.core.utils.Logger
import co.lorretia.core.utils.ObservableCompat
import co.lorretia.core.utils.PermissionsUtilsCompat
import co.lorretia.note.app.App
import co.lorretia.note.utils.GeoUtils
import co.lorretia.note.utils.geofence.GeofencingManager
import co.lorretia.note.utils.geofence.GeofencingManagerContextWrapper

import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

class LocationModeManager(
        val context: Context) {

    @SuppressLint("CheckResult")
    fun init() {
        // The 100 ms delay defers the check past the caller. The subscription is not kept, which
        // is why the CheckResult lint warning is suppressed.
        ObservableCompat.get()
                .delay(100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    GeofencingManagerContextWrapper.init(context)
                    if (GeoUtils.isGPSTurned(context) && PermissionsUtilsCompat.isLocationPermissionsGranted()) {
                        locationIsAvailable()
                    } else {
                        locationIsNotAvailable()
                    }
                }
    }

    private fun locationIsAvailable() {
        if (App.isDbInitialized()) {
            if (!GeofencingManager.isGeofenceServiceRunning()) {
                GeofencingManager.start()
            }
            Logger.d("LocationMode", "ON")
        }
    }

    private fun locationIsNotAvailable() {
        if (App.isDbInitialized()) {
            if (GeofencingManager.isGeofenceServiceRunning()) {
                GeofencingManager.stop()
            }
            Logger.d("LocationMode", "OFF")
        }
    }
}
