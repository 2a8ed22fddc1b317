/*
 * Schedules, cancels and replays note reminders of three kinds: phone and time reminders become
 * exact AlarmManager broadcasts to TimeReminderBroadcastReceiver, and location reminders become
 * geofences. Reminders are read for each workspace of the signed-in account through DaoProvider.
 * Each reminder is tied to its parent note, and the hashCode of that note's id serves as both the
 * PendingIntent request code and the geofence id. Single-reminder start paths cancel any earlier
 * registration for the same note before adding a new one. The kind of a reminder is decided in one
 * order in both dispatchers: a non-blank phone wins, then a nonzero date, otherwise location.
 */
package co.lorretia.note.utils.reminders;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;

import co.lorretia.core.utils.Logger;
import co.lorretia.core.utils.PermissionsUtilsCompat;
import co.lorretia.core.utils.PowerManager;
import co.lorretia.core.utils.StringUtils;
import co.lorretia.nimbusnote.db.table.IWorkSpace;
import co.lorretia.nimbusnote.notification.ReminderNotificationManager;
import co.lorretia.note.app.App;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.dao.NoteObjDao;
import co.lorretia.note.db.dao.ReminderObjDao;
import co.lorretia.note.db.tables.NoteObj;
import co.lorretia.note.db.tables.ReminderObj;
import co.lorretia.note.receiver.TimeReminderBroadcastReceiver;
import co.lorretia.note.utils.geofence.GeofenceItem;
import co.lorretia.note.utils.geofence.GeofencingManager;

import com.norneno.nimbussdk.net.NimbusSDK;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ReminderServiceManager {

    /**
     * Cancels before rescheduling so that alarms are rebuilt from current reminder data.
     * Geofencing is stopped and started again as a whole rather than updated piece by piece.
     */
    public static void restartAllReminders() {
        ReminderServiceManager.stopAllTimeReminders();
        ReminderServiceManager.startAllTimeReminders();

        GeofencingManager.stop();
        GeofencingManager.start();
    }

    /**
     * Schedules pending time reminders without posting notifications for ones that came due while
     * the user was inactive.
     */
    public static void startAllTimeReminders() {
        startAllTimeReminders(false);
    }


    /**
     * Returns null for a null workspace, so callers can skip it with a single null check.
     */
    @Nullable
    private static ReminderObjDao getReminderDao(IWorkSpace workSpace) {
        if (workSpace == null) return null;
        return DaoProvider.getReminderObjDao(workSpace.getLocalId());
    }

    /**
     * Looks up the workspace that owns the note first, because reminder DAOs are obtained per
     * workspace local id. Returns null when no workspace or DAO is found.
     */
    @Nullable
    private static ReminderObj getReminder(String noteId) {
        IWorkSpace workSpace = DaoProvider.getWorkSpaceDao().getWorkSpaceByNoteId(noteId);
        ReminderObjDao reminderObjDao = getReminderDao(workSpace);
        if (reminderObjDao == null) return null;

        return reminderObjDao.get(noteId);
    }

    /**
     * Limits the work to workspaces of the account currently signed in to NimbusSDK, keyed by its
     * unique user name.
     */
    private static List<IWorkSpace> getWorkSpaces() {
        return DaoProvider.getWorkSpaceDao().getAll(NimbusSDK.getAccountManager().getUniqueUserName());
    }

    private static NoteObjDao getNoteDao(IWorkSpace workSpace) {
        return DaoProvider.getNoteObjDao(workSpace.getLocalId());
    }

    /**
     * Returns null when the note's workspace or DAO cannot be found, which the start methods treat
     * as "do not schedule".
     */
    private static NoteObj getNote(String noteId) {
        IWorkSpace workSpace = DaoProvider.getWorkSpaceDao().getWorkSpaceByNoteId(noteId);
        if (workSpace == null) return null;
        NoteObjDao noteObjDao = getNoteDao(workSpace);
        if (noteObjDao == null) return null;

        return noteObjDao.get(noteId);
    }


    /**
     * With showMissed set, a reminder counts as missed when its time falls strictly after the
     * user's last active time and strictly before now, and a notification is posted for it right
     * away. Not-yet-shown reminders are rescheduled whatever showMissed is.
     */
    public static void startAllTimeReminders(boolean showMissed) {
        Context context = App.getGlobalAppContext();

        for (IWorkSpace workSpace : getWorkSpaces()) {
            ReminderObjDao reminderObjDao = getReminderDao(workSpace);
            if (reminderObjDao == null) continue;

            List<ReminderObj> timeReminders = reminderObjDao.getUserAllNotShowedTimeReminders();
            if (timeReminders != null && timeReminders.size() > 0) {
                for (ReminderObj reminderObj : timeReminders) {
                    startTimeReminder(context, reminderObj);
                }
            }

            Date userLastActivity = PowerManager.get(context).getUserLastActiveTime();

            if (showMissed && userLastActivity != null) {
                List<ReminderObj> allTimeReminders = reminderObjDao.getUserAllTimeReminders();
                Date now = new Date();
                for (ReminderObj reminder : allTimeReminders) {
                    // Stored times are in seconds, and a positive interval is added before
                    // converting to milliseconds. For date 1000 and interval 60 the reminder time
                    // is 1,060 s, or 1,060,000 ms. An interval of zero or below adds nothing.
                    Date reminderTime = new Date((reminder.realmGet$date() + (reminder.realmGet$interval() > 0 ? reminder.realmGet$interval() : 0)) * 1000);

                    if (reminderTime.after(userLastActivity) && reminderTime.before(now)) {
                        String reminderParentId = reminder.realmGet$parentId();
                        if (reminderParentId != null) {
                            // The notification is keyed by the parent note id, so reminders
                            // without one are skipped.
                            ReminderNotificationManager.showTimeReminderNotification(context, reminderParentId);
                        }
                    }
                }
            }

        }
    }

    /**
     * Goes through cancelReminder rather than cancelTimeReminder, so each reminder is cancelled
     * according to the kind its phone and date fields select.
     */
    private static void stopAllTimeReminders() {
        for (IWorkSpace workSpace : getWorkSpaces()) {
            ReminderObjDao reminderObjDao = getReminderDao(workSpace);
            if (reminderObjDao == null) continue;

            List<ReminderObj> timeReminders = reminderObjDao.getUserAllNotShowedTimeReminders();

            if (timeReminders != null && timeReminders.size() > 0) {
                for (ReminderObj reminderObj : timeReminders) {
                    cancelReminder(reminderObj);
                }
            }
        }

    }


    /**
     * Registers the geofences one reminder at a time, with one GeofencingManager call each.
     * startLocationReminders does the same work in a single batch.
     */
    public static void startAllLocationReminders() {
        for (IWorkSpace workSpace : getWorkSpaces()) {
            ReminderObjDao reminderObjDao = getReminderDao(workSpace);
            if (reminderObjDao == null) continue;

            List<ReminderObj> locationReminders = reminderObjDao.getUserAllNotShowedLocationReminders();

            if (locationReminders != null && locationReminders.size() > 0) {
                for (ReminderObj reminderObj : locationReminders) {
                    startLocationReminder(reminderObj);
                }
            }
        }
    }

    public static void startReminder(String parenId) {
        ReminderObj reminder = getReminder(parenId);
        if (reminder == null) return;
        startReminder(App.getGlobalAppContext(), reminder);
    }

    public static void startReminder(Context context, String parenId) {
        ReminderObj reminder = getReminder(parenId);
        if (reminder == null) return;
        startReminder(context, reminder);
    }


    /**
     * A reminder with both a phone and a date is treated as a phone reminder. A location reminder
     * is silently skipped when location permission is missing, whereas startLocationReminder stops
     * geofencing in that case.
     */
    public static void startReminder(Context context, @Nullable ReminderObj reminderObj) {
        if (reminderObj != null) {
            if (StringUtils.isNotEmptyWithTrim(reminderObj.realmGet$phone())) {
                startPhoneReminder(context, reminderObj);
            } else if (reminderObj.realmGet$date() != 0) {
                startTimeReminder(context, reminderObj);
            } else {
                if (PermissionsUtilsCompat.isLocationPermissionsGranted()) {
                    startLocationReminder(reminderObj);
                }
            }
        }
    }

    /**
     * Schedules the alarm at the current time instead of the reminder's date, so the receiver
     * fires right away.
     */
    private static void startPhoneReminder(Context context, ReminderObj reminder) {
        // Set the alarm here.
        Intent intent = new Intent(context, TimeReminderBroadcastReceiver.class);
        intent.putExtra("note_global_id", reminder.realmGet$parentId());

        int ID = reminder.realmGet$parentId().hashCode();
        // Cancelling first drops any PendingIntent for this request code. The getBroadcast call
        // below, with flags 0, then creates a fresh one that carries this note id in its extras
        // instead of reusing an older one.
        cancelPhoneReminder(reminder);
        PendingIntent sender = PendingIntent.getBroadcast(context, ID, intent, 0);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Logger.d("startTimeReminder", "reminder.noteGLobalId: " + reminder.realmGet$parentId());

        // From KitKat on, AlarmManager.set may be deferred and batched, so setExact is used there
        // to fire on time.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), sender);
        } else {
            am.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), sender);
        }
    }


    private static void startTimeReminder(Context context, ReminderObj reminder) {
        if (reminder == null || reminder.realmGet$date() == 0) return;

        // сначала удаляем точные Broadcast для данного ид, если они
        // созданны
        cancelTimeReminder(reminder);

        // A note that is missing or possibly in the trash gets no alarm. The cancel above still
        // runs, so starting such a note's reminder clears any alarm it already had.
        NoteObj noteObj = getNote(reminder.realmGet$parentId());
        if (noteObj != null && !noteObj.realmGet$isMaybeInTrash()) {
            Logger.d("ReminderControlManager" , "startTimeReminder()");
            long reminderMaxTime = reminder.realmGet$date() * 1000;

            // Reminders more than one second in the past are skipped. For date 100 s the cutoff is
            // 100,000 + 1,000 = 101,000 ms: a check at 101,001 ms returns without scheduling,
            // while a check at 100,500 ms still sets an alarm, which fires immediately.
            if (System.currentTimeMillis() > (reminderMaxTime + DateUtils.SECOND_IN_MILLIS))
                return;

            // Set the alarm here.
            Intent intent = new Intent(context, TimeReminderBroadcastReceiver.class);
            intent.putExtra("note_global_id", reminder.realmGet$parentId());

            // Uses the same request code and receiver component as cancelTimeReminder and
            // cancelPhoneReminder, so those methods find this alarm. Extras play no part in
            // PendingIntent matching.
            int ID = reminder.realmGet$parentId().hashCode();
            PendingIntent sender = PendingIntent.getBroadcast(context, ID, intent, 0);

            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            if (am != null) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    am.set(AlarmManager.RTC_WAKEUP, reminder.realmGet$date() * 1000, sender);
                } else {
                    am.setExact(AlarmManager.RTC_WAKEUP, reminder.realmGet$date() * 1000, sender);
                }
            }
        }
    }

    /**
     * Without location permission this stops all geofencing, not only this reminder's.
     */
    public static void startLocationReminder(ReminderObj reminder) {

        if (reminder == null) return;

        NoteObj noteObj = getNote(reminder.realmGet$parentId());

        if (noteObj != null && !noteObj.realmGet$isMaybeInTrash()) {

            if (PermissionsUtilsCompat.isLocationPermissionsGranted()) {
                Logger.d("ReminderStartManager", "startLocationReminder " + reminder.realmGet$label());

                // Removes the geofence under this note's id first, so re-adding replaces it
                // instead of duplicating it.
                cancelLocationReminder(reminder);

                GeofencingManager.addGeofence(
                        new GeofenceItem(
                                reminder.realmGet$parentId().hashCode(),
                                reminder.realmGet$lat(),
                                reminder.realmGet$lng()
                        )
                );
            } else {
                GeofencingManager.stop();
            }
        }
    }

    /**
     * A null or empty list returns without touching geofencing. Otherwise, reminders whose note is
     * missing are skipped before any cancel, and trashed ones are cancelled but not re-added. All
     * remaining reminders are added in one addGeofences call.
     */
    public static void startLocationReminders(List<ReminderObj> reminders){
        if (reminders == null || reminders.size() == 0) return;

        ArrayList<GeofenceItem> geofences = new ArrayList<>();

        if (PermissionsUtilsCompat.isLocationPermissionsGranted()) {

            for(ReminderObj reminder : reminders) {
                NoteObj noteObj = getNote(reminder.realmGet$parentId());

                if (noteObj == null) continue;

                cancelLocationReminder(reminder);

                if (noteObj != null && !noteObj.realmGet$isMaybeInTrash()) {
                    geofences.add(
                            new GeofenceItem(
                                    reminder.realmGet$parentId().hashCode(),
                                    reminder.realmGet$lat(),
                                    reminder.realmGet$lng()
                            )
                    );

                }
            }

            GeofencingManager.addGeofences(geofences);
        } else {
            GeofencingManager.stop();
        }
    }

    /**
     * Follows the same kind order as startReminder, but cancels a location reminder without
     * checking location permission.
     */
    public static void cancelReminder(ReminderObj reminderObj) {
        if (reminderObj != null) {

            if (StringUtils.isNotEmptyWithTrim(reminderObj.realmGet$phone())) {
                cancelPhoneReminder(reminderObj);
            } else {
                if (reminderObj.realmGet$date() != 0) {
                    cancelTimeReminder(reminderObj);
                } else {
                    cancelLocationReminder(reminderObj);
                }
            }
        }
    }

    public static void cancelReminderByParentId(String parentId){
        if (parentId != null) {
            ReminderObj reminderObj = ReminderServiceManager.getReminder(parentId);
            if (reminderObj != null) {
                cancelReminder(reminderObj);
            }
        }
    }

    /**
     * FLAG_CANCEL_CURRENT replaces any live PendingIntent for this request code and receiver.
     * am.cancel then removes every alarm whose PendingIntent matches it by request code and
     * component.
     */
    public static void cancelTimeReminder(ReminderObj reminder) {
        if (reminder != null) {
            AlarmManager am = (AlarmManager) App.getGlobalAppContext().getSystemService(Context.ALARM_SERVICE);

            PendingIntent pendingIntent = PendingIntent.getBroadcast(App.getGlobalAppContext(), reminder.realmGet$parentId().hashCode(), new Intent(App.getGlobalAppContext(), TimeReminderBroadcastReceiver.class),
                     PendingIntent.FLAG_CANCEL_CURRENT);

            am.cancel(pendingIntent);
            // Drops the PendingIntent too, so the next start builds it anew with the note id.
            pendingIntent.cancel();
        }
    }

    /**
     * Builds exactly the same PendingIntent as cancelTimeReminder, so cancelling either kind for a
     * note also removes an alarm of the other kind.
     */
    public static void cancelPhoneReminder(ReminderObj reminder) {
        if (reminder != null) {
            AlarmManager am = (AlarmManager) App.getGlobalAppContext().getSystemService(Context.ALARM_SERVICE);

            PendingIntent pendingIntent = PendingIntent.getBroadcast(App.getGlobalAppContext(), reminder.realmGet$parentId().hashCode(), new Intent(App.getGlobalAppContext(), TimeReminderBroadcastReceiver.class),
                    PendingIntent.FLAG_CANCEL_CURRENT);

            am.cancel(pendingIntent);
            pendingIntent.cancel();
        }
    }

    /**
     * Geofence ids are the string form of the parent id's hashCode, matching the int id that the
     * start methods give to GeofenceItem.
     */
    public static void cancelLocationReminder(ReminderObj reminder){
        if(reminder != null){
            GeofencingManager.removeGeofence(String.valueOf(reminder.realmGet$parentId().hashCode()));
        }
    }


}
