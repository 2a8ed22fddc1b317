/*
 * Schedules and cancels note reminders of three kinds, all stored as a ReminderObj: a non-blank
 * phone field gives an immediate alarm, a non-zero date gives an exact alarm at that time, and
 * anything else becomes a geofence at its lat/lng. Alarms go through AlarmManager to
 * TimeReminderBroadcastReceiver with the note_global_id extra, and geofences go through
 * GeofencingManager. Every alarm and geofence is keyed by parentId.hashCode(), which is how the
 * cancel methods find what the start methods created. Each start cancels that key before creating
 * anything, so restarting a reminder replaces it instead of adding a second one.
 */
package com.taldevo.nimbusnote.material.v3.utils.reminders;

import ablack13.blackhole_core.utils.Logger;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.material.v4.db.dao.DaoProvider;
import com.taldevo.nimbusnote.material.v4.db.dao.ReminderObjDao;
import com.taldevo.nimbusnote.material.v4.db.tables.ReminderObj;
import com.taldevo.nimbusnote.material.v4.utils.StringUtils;
import com.taldevo.nimbusnote.material.v4.utils.geofence.GeofenceItem;
import com.taldevo.nimbusnote.material.v4.utils.geofence.GeofencingManager;
import com.taldevo.nimbusnote.utils.PermissionsUtilsCompat;

import java.util.ArrayList;
import java.util.List;

public class ReminderServiceManager {

    /**
     * Reschedules each time reminder the DAO reports as not yet shown, using the application
     * context; a null or empty list does nothing. Reminders already in the past are dropped inside
     * startTimeReminder.
     */
    public static void startAllTimeReminders() {
        ReminderObjDao reminderObjDao = DaoProvider.getReminderObjDao();
        List<ReminderObj> timeReminders = reminderObjDao.getUserAllNotShowedTimeReminders();
        if (timeReminders != null && timeReminders.size() > 0) {
            for (ReminderObj reminderObj : timeReminders) {
                startTimeReminder(App.getGlobalAppContext(), reminderObj);
            }
        }
    }

    /**
     * Same pass for location reminders, with one geofence request per reminder; each call checks
     * location permission again.
     */
    public static void startAllLocationReminders() {
        ReminderObjDao reminderObjDao = DaoProvider.getReminderObjDao();
        List<ReminderObj> locationReminders = reminderObjDao.getUserAllNotShowedLocationReminders();
        if (locationReminders != null && locationReminders.size() > 0) {
            for (ReminderObj reminderObj : locationReminders) {
                startLocationReminder(reminderObj);
            }
        }
    }

    /**
     * Loads the reminder by parent id and dispatches it with the application context; if the DAO
     * returns null, nothing is started.
     */
    public static void startReminder(String parenId) {
        ReminderObjDao reminderObjDao = DaoProvider.getReminderObjDao();
        ReminderObj reminder = reminderObjDao.get(parenId);
        startReminder(App.getGlobalAppContext(), reminder);
    }

    /**
     * Same lookup, but the caller's context is used to build the alarm PendingIntent.
     */
    public static void startReminder(Context context, String parenId) {
        ReminderObjDao reminderObjDao = DaoProvider.getReminderObjDao();
        ReminderObj reminder = reminderObjDao.get(parenId);
        startReminder(context, reminder);
    }

    /**
     * Picks exactly one kind in a fixed order: phone wins over date, and date wins over location.
     * A reminder with neither phone nor date becomes a geofence only when location permission is
     * granted; without permission nothing happens here, unlike startLocationReminder, which stops
     * GeofencingManager.
     */
    public static void startReminder(Context context, ReminderObj reminderObj) {
        if (reminderObj != null) {
            if (StringUtils.isNotEmptyWithTrim(reminderObj.realmGet$phone())) {
                startPhoneReminder(context, reminderObj);
            } else if (reminderObj.realmGet$date() != 0) {
                startTimeReminder(context, reminderObj);
            } else if (PermissionsUtilsCompat.isLocationPermissionsGranted()) {
                startLocationReminder(reminderObj);
            }
        }
    }

    /**
     * Start Phone Number reminder
     *
     * @param context
     * @param reminder
     */
    private static void startPhoneReminder(Context context, ReminderObj reminder) {

        // A phone reminder reuses the time-reminder receiver and extra, so it has the same
        // PendingIntent identity as a time reminder for the same parentId.
        Intent intent = new Intent(context, TimeReminderBroadcastReceiver.class);
        intent.putExtra("note_global_id", reminder.realmGet$parentId());
        // The request code is the parent id hash; the cancel methods rebuild the PendingIntent
        // with the same code and receiver so AlarmManager can match it, and extras play no part in
        // that match.
        int id = reminder.realmGet$parentId().hashCode();
        PendingIntent sender = PendingIntent.getBroadcast(context, id, intent, 0);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Cancelling after getBroadcast still works: AlarmManager.cancel only removes the
        // scheduled alarm and leaves the PendingIntent held in sender usable.
        cancelPhoneReminder(reminder);//cancel current reminder and recreate it

        Logger.d("startTimeReminder", "reminder.noteGLobalId: " + reminder.realmGet$parentId());

        // Before KitKat, set() is exact; from KitKat on, set() may be deferred, so setExact() is
        // used. The trigger is the current time, so the broadcast fires at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), sender);
        } else {
            am.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), sender);
        }
    }

    /**
     * Start Time reminder
     *
     * @param context
     * @param reminder
     */
    private static void startTimeReminder(Context context, ReminderObj reminder) {
        if (reminder != null && reminder.realmGet$date() != 0) {
            Logger.d("ReminderControlManager", "startTimeReminder()");
            // date is stored in seconds and converted to milliseconds for the RTC clock.
            long reminderMaxTime = reminder.realmGet$date() * 1000;

            // Reminders up to one second in the past are still scheduled. For example, date 100
            // gives 100000 ms: at a current time of 100800 the alarm is set and fires at once,
            // while at 101001 it is silently skipped.
            if (System.currentTimeMillis() <= reminderMaxTime + 1000) {
                Intent intent = new Intent(context, TimeReminderBroadcastReceiver.class);
                intent.putExtra("note_global_id", reminder.realmGet$parentId());
                int id = reminder.realmGet$parentId().hashCode();
                PendingIntent sender = PendingIntent.getBroadcast(context, id, intent, 0);
                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                cancelTimeReminder(reminder);//cancel current reminder and recreate it

                // Schedule the alarm!
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    am.set(AlarmManager.RTC_WAKEUP, (reminder.realmGet$date()) * 1000, sender);
                } else {
                    am.setExact(AlarmManager.RTC_WAKEUP, (reminder.realmGet$date()) * 1000, sender);
                }
            }
        }
    }

    /**
     * start location reminder
     *
     * @param reminder
     */
    public static void startLocationReminder(ReminderObj reminder) {
        if (reminder != null) {
            // Without location permission, all geofencing is stopped, not just this reminder's
            // geofence.
            if (PermissionsUtilsCompat.isLocationPermissionsGranted()) {
                Logger.d("ReminderStartManager", "startLocationReminder " + reminder.realmGet$label());

                // Removing the old geofence first keeps one geofence per parent id, even when the
                // coordinates changed.
                cancelLocationReminder(reminder);

                // The parentId hash given here is the value cancelLocationReminder later removes
                // in string form.
                GeofencingManager.addGeofence(new GeofenceItem(reminder.realmGet$parentId().hashCode(),
                        reminder.realmGet$lat(), reminder.realmGet$lng()));
            } else {
                GeofencingManager.stop();
            }
        }
    }

    /**
     * start location reminders
     *
     * @param reminders
     */
    public static void startLocationReminders(List<ReminderObj> reminders) {
        // A null or empty list does nothing, not even the permission-driven stop below.
        if (reminders != null && reminders.size() != 0) {
            if (PermissionsUtilsCompat.isLocationPermissionsGranted()) {
                ArrayList<GeofenceItem> geofences = new ArrayList<>();

                // Old geofences are removed one at a time, but all new ones are registered in a
                // single addGeofences call. A null element would throw on realmGet$label.
                for (ReminderObj reminder : reminders) {
                    Logger.d("ReminderStartManager", "startLocationReminder2 " + reminder.realmGet$label());
                    cancelLocationReminder(reminder);
                    geofences.add(new GeofenceItem(reminder.realmGet$parentId().hashCode(), reminder.realmGet$lat(), reminder.realmGet$lng()));
                }

                GeofencingManager.addGeofences(geofences);
            } else {
                GeofencingManager.stop();
            }
        }
    }


    /**
     * Cancel reminder
     *
     * @param reminderObj
     */
    public static void cancelReminder(ReminderObj reminderObj) {
        // Follows the same order as startReminder, but the location branch needs no permission
        // check.
        if (reminderObj != null) {
            if (StringUtils.isNotEmptyWithTrim(reminderObj.realmGet$phone())) {
                cancelPhoneReminder(reminderObj);
            } else if (reminderObj.realmGet$date() != 0) {
                cancelTimeReminder(reminderObj);
            } else {
                cancelLocationReminder(reminderObj);
            }
        }
    }

    /**
     * cancel time reminder
     *
     * @param reminder
     */
    public static void cancelTimeReminder(ReminderObj reminder) {
        // Rebuilds the PendingIntent from the parent id hash and the receiver class; no extra is
        // needed because AlarmManager matches alarms without extras.
        if (reminder != null) {
            AlarmManager am = (AlarmManager) App.getGlobalAppContext().getSystemService(Context.ALARM_SERVICE);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(App.getGlobalAppContext(), reminder.realmGet$parentId().hashCode(), new Intent(App.getGlobalAppContext(), TimeReminderBroadcastReceiver.class), 0);
            am.cancel(pendingIntent);
        }
    }


    /**
     * cancel phone reminder
     *
     * @param reminder
     */
    public static void cancelPhoneReminder(ReminderObj reminder) {
        // Builds exactly the same PendingIntent as cancelTimeReminder, so either method cancels a
        // phone or time alarm for that parent id.
        if (reminder != null) {
            AlarmManager am = (AlarmManager) App.getGlobalAppContext().getSystemService(Context.ALARM_SERVICE);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(App.getGlobalAppContext(), reminder.realmGet$parentId().hashCode(), new Intent(App.getGlobalAppContext(), TimeReminderBroadcastReceiver.class), 0);
            am.cancel(pendingIntent);
        }
    }


    /**
     * cancel location reminder
     *
     * @param reminder
     */
    public static void cancelLocationReminder(ReminderObj reminder) {
        if (reminder != null) {
            // The geofence is looked up by the decimal string of the parentId hash; for example,
            // hash -42 becomes "-42".
            GeofencingManager.removeGeofence(String.valueOf(reminder.realmGet$parentId().hashCode()));
        }
    }


}
