/*
 * Decides whether geofencing should run, based on GPS state and location permissions, and reacts
 * on the main thread. init subscribes to ObservableCompat.get() with a 100 ms delay, and each
 * emission runs GeofencingManagerContextWrapper.init and then one of two branches. The available
 * branch cancels the warning notification and starts the geofence service if it is not running.
 * The unavailable branch may post that warning and stops a running service. Both branches do
 * nothing unless App.isDbInitialized() is true, and the notification is posted and cancelled under
 * one fixed id.
 */
package co.lorretia.nimbusnote.utils

import ablack13.blackhole_core.utils.Logger
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.support.v4.app.NotificationCompat
import com.bvblogic.nimbusnote.R
import com.taldevo.nimbusnote.application.App
import com.taldevo.nimbusnote.material.v4.db.dao.DaoProvider
import com.taldevo.nimbusnote.material.v4.utils.ObservableCompat
import com.taldevo.nimbusnote.material.v4.utils.geofence.GeofencingManager
import com.taldevo.nimbusnote.material.v4.utils.geofence.GeofencingManagerContextWrapper
import com.taldevo.nimbusnote.material.v4.utils.location.utils.GeoUtils
import com.taldevo.nimbusnote.utils.AppConf
import com.taldevo.nimbusnote.utils.PermissionsUtilsCompat
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

class LocationModeMananer(val context: Context) {

    /**
     * Shared by show and hide, so the cancel removes exactly the notification this class posts.
     */
    private val NOT_AVAILABLE_NOTIFICATION_ID = 91112911

    fun init() {
        ObservableCompat
                .get()
                .delay(100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    GeofencingManagerContextWrapper.init(context)

                    // Geofencing runs only while GPS is on and location permissions are granted
                    if (GeoUtils.isGPSTurned(context) && PermissionsUtilsCompat.isLocationPermissionsGranted()) {
                        locationIsAvailable()
                    } else {
                        locationIsNotAvailable()
                    }
                })
    }

    private fun locationIsAvailable() {
        // With the database not initialized, nothing changes: the notification stays as it is and
        // the service is neither started nor stopped.
        if (App.isDbInitialized()) {
            hideNotLocationAvailableNotification()

            if (!GeofencingManager.isGeofenceServiceRunning()) {
                GeofencingManager.start()
            }

            Logger.d("LocationModeChangedService", "Yes location")
        }
    }

    private fun locationIsNotAvailable() {
        if (App.isDbInitialized()) {
            val reminderObjDao = DaoProvider.getReminderObjDao()
            val reminders = reminderObjDao.userAllNotShowedLocationReminders
            // The warning needs location reminders that have not been shown and the AppConf flag
            // to allow it; a null or empty reminder list counts as none.
            if (reminders != null && reminders.size > 0 && AppConf.get().isNeedToShowLocationIsNotAvailableNotification()) {
                // The flag is cleared before posting, so later unavailable checks skip the
                // notification for as long as the flag stays false.
                AppConf.get().setNeedToShowLocationIsNotAvailableNotification(false)
                showNotLocationAvailableNotification()
            }

            // Geofencing is stopped whether or not the warning was posted.
            if (GeofencingManager.isGeofenceServiceRunning()) {
                GeofencingManager.stop()
            }

            Logger.d("LocationMod eChangedService", "No location. ")
        }
    }


    private fun showNotLocationAvailableNotification() {
        // Tapping the notification opens the system location settings screen.
        val pendingNotificationIntent = PendingIntent.getActivity(context, 0,
                Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0)

        val notification = NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_account_light_inside_24px)
                .setColor(context.resources.getColor(R.color.bg_notification))
                .setContentTitle(context.getString(R.string.text_location_service_unavailable))
                .setContentText(context.getString(R.string.text_turn_om_location_mode))
                .setContentIntent(pendingNotificationIntent)

        // If no NotificationManager is returned, posting is skipped.
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
        notificationManager?.notify(NOT_AVAILABLE_NOTIFICATION_ID, notification.build())
    }

    private fun hideNotLocationAvailableNotification() {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
        notificationManager?.cancel(NOT_AVAILABLE_NOTIFICATION_ID)
    }
}
