/*
 * A started service that reacts to a location-setting change. After a short pause it checks GPS
 * state and location permission. If location is usable, it cancels the "location unavailable"
 * notification and starts geofencing unless that is already running. Otherwise it posts that
 * notification once, but only if there are location reminders not yet shown, and stops geofencing.
 * Both branches do nothing until the app database is initialised. The show and hide methods share
 * one notification id, so hiding removes exactly the notification that was shown.
 */
package com.taldevo.nimbusnote.material.v4.utils.location.geofencing;

import ablack13.blackhole_core.utils.Logger;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.application.App;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.dao.ReminderObjDao;
import co.lorretia.note.db.tables.ReminderObj;
import co.lorretia.note.utils.geofence.GeofencingManager;
import co.lorretia.note.utils.geofence.GeofencingManagerContextWrapper;
import co.lorretia.note.utils.GeoUtils;
import co.lorretia.note.utils.AppConf;
import co.lorretia.core.utils.PermissionsUtilsCompat;

import java.util.List;

/** Tracks when the device's location setting is enabled or disabled. */
public class LocationModeChangedService extends Service {

    // constants
    private static final int NOT_AVAILABLE_NOTIFICATION_ID = 91112911;


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service works only through start commands.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // Blocks the calling thread for 100 ms before state is read; an interruption is
            // printed and then ignored.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The geofencing wrapper is given the application context before either branch can start
        // or stop GeofencingManager.
        GeofencingManagerContextWrapper.init(getApplicationContext());
        // GPS on and permission granted must both hold; if either is missing, location is treated
        // as unavailable.
        if(GeoUtils.isGPSTurned(getApplicationContext())
                && PermissionsUtilsCompat.isLocationPermissionsGranted()) {
            // turn location services on
            locationIsAvailable();
        } else {
            // location services turn off
            locationIsNotAvailable();
        }
        // Returns Service's default start mode, and the service does not stop itself here.
        return super.onStartCommand(intent, flags, startId);
    }


    @SuppressLint("LongLogTag")
    private void locationIsAvailable() {
        // Without an initialised database nothing happens, so an earlier notification stays
        // visible.
        if(App.isDbInitialized()) {
            hideNotLocationAvailableNotification();

            // The running check keeps geofencing from being started twice.
            if (!GeofencingManager.isGeofenceServiceRunning()) {
                GeofencingManager.start();
            }

            Logger.d("LocationModeChangedService", "Yes location");
        }
    }

    @SuppressLint("LongLogTag")
    private void locationIsNotAvailable() {
        if(App.isDbInitialized()) {
            ReminderObjDao reminderObjDao = DaoProvider.getReminderObjDao();
            List<ReminderObj> locationReminderList
                    = reminderObjDao.getUserAllNotShowedLocationReminders();

            // A null or empty reminder list skips the notification, but geofencing is still
            // stopped below.
            if (locationReminderList != null && locationReminderList.size() > 0) {
                // The flag is cleared before showing, so the notification appears once until the
                // flag is set back to true.
                if (AppConf.get().isNeedToShowLocationIsNotAvailableNotification()) {
                    AppConf.get().setNeedToShowLocationIsNotAvailableNotification(false);
                    showNotLocationAvailableNotification();
                }
            }

            if (GeofencingManager.isGeofenceServiceRunning()) {
                GeofencingManager.stop();
            }

            Logger.d("LocationMod eChangedService", "No location. ");
        }
    }

    private void showNotLocationAvailableNotification() {
        // Tapping the notification opens the system location source settings; request code and
        // flags are both 0.
        PendingIntent pendingNotificationIntent = PendingIntent
                .getActivity(getApplicationContext(), 0,
                        new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);

        NotificationCompat.Builder notification = new NotificationCompat.Builder(getApplicationContext())
                        .setSmallIcon(R.drawable.ic_account_light_inside_24px)
                        .setColor(App.resources().getColor(R.color.bg_notification))
                        .setContentTitle(getString(R.string.text_location_service_unavailable))
                        .setContentText(getString(R.string.text_turn_om_location_mode))
                        .setContentIntent(pendingNotificationIntent);
        NotificationManager notificationManager
                = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // If getSystemService returns null, nothing is posted.
        if(notificationManager != null) {
            notificationManager
                    .notify(NOT_AVAILABLE_NOTIFICATION_ID, notification.build());
        }
    }

    private void hideNotLocationAvailableNotification() {
        NotificationManager notificationManager
                = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if(notificationManager != null) {
            // Cancelling removes the notification posted under the shared id, if there is one.
            notificationManager.cancel(NOT_AVAILABLE_NOTIFICATION_ID);
        }
    }
}
