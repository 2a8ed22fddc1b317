/*
 * Shows reminder notifications that open a preview of the reminded note. The time and location
 * entry points both call showNotification, which checks that the reminder still exists, cancels
 * any earlier notification for the same parentId and posts a new one. Each entry point then
 * records the firing through ReminderObjDao. The parentId's hashCode is used as both the
 * notification id and the PendingIntent request code, so a repeat for the same parentId replaces
 * the earlier notification.
 */
package com.taldevo.nimbusnote.material.v4.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

import co.lorretia.nimbusnote.activities.OnePanelActivity;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.material.v4.db.dao.DaoProvider;
import com.taldevo.nimbusnote.material.v4.db.dao.NoteObjDao;
import com.taldevo.nimbusnote.material.v4.db.dao.ReminderObjDao;
import com.taldevo.nimbusnote.material.v4.db.tables.NoteObj;
import com.taldevo.nimbusnote.material.v4.db.tables.ReminderObj;
import com.taldevo.nimbusnote.material.v4.ui.fragments.preview.PreviewNoteFragment;

public class ReminderNotificationManager {


    /**
     * Does nothing when no reminder is stored under parentId. Otherwise it shows the notification
     * and then updates the stored time reminder, using the id read back from that reminder.
     */
    public static void showTimeReminderNotification(final Context context,
                                                    final String parentId) {
        ReminderObjDao reminderObjDao = DaoProvider.getReminderObjDao();
        ReminderObj reminderObj = reminderObjDao.get(parentId);
        if (reminderObj != null) {
            ReminderNotificationManager.showNotification(context, parentId);
            reminderObjDao.updateTimeReminderFromNotificationManagerI(reminderObj.realmGet$parentId());
        }
    }

    /**
     * Unlike the time variant, this updates the location reminder's interval even when
     * showNotification returns early without posting anything.
     */
    public static void showLocationReminderNotification(final Context context,
                                                        final String parentId) {
        ReminderNotificationManager.showNotification(context, parentId);
        ReminderObjDao reminderObjDao = DaoProvider.getReminderObjDao();
        reminderObjDao.updateLocationReminderIntervalFromNotificatioManagerI(parentId);
    }

    private static void showNotification(final Context context, String parentId) {
        ReminderObjDao reminderObjDao = DaoProvider.getReminderObjDao();
        // Returns silently for a null context, a null id or a reminder that no longer exists. A
        // missing note further down likewise posts nothing.
        if (context == null || parentId == null || !reminderObjDao.isReminderExist(parentId)) {
            return;
        }
        // Cancelling first clears any earlier notification with the same id before the new one is
        // built.
        removeReminderNotification(context, parentId.hashCode());
        NoteObjDao noteObjDao = DaoProvider.getNoteObjDao();
        NoteObj noteObj = noteObjDao.get(parentId);
        if (noteObj != null) {
            Intent baseIntent = OnePanelActivity.Companion.getStartIntent(context, PreviewNoteFragment.class, true, true);
            PreviewNoteFragment.addExtrasToBaseIntent(baseIntent, noteObj.realmGet$globalId());
            // This is the same object as baseIntent, so the flag and data set below also apply to
            // the intent wrapped in the PendingIntent.
            Intent notificationIntent = baseIntent;
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Setting the intent's own URI form as its data makes intents for different notes
            // unequal under Intent.filterEquals, so their PendingIntents are not shared.
            Uri uri = Uri.parse(notificationIntent.toUri(Intent.URI_INTENT_SCHEME));
            notificationIntent.setData(uri);
            // With flags 0, an existing matching PendingIntent is returned as it is rather than
            // updated.
            PendingIntent pendingNotificationIntent = PendingIntent.getActivity(context, parentId.hashCode(), baseIntent, 0);
            String title = noteObj.getTitle();
            String shortText = noteObj.realmGet$shortText();
            NotificationCompat.Builder notification = getBaseNotification(context, title, shortText, pendingNotificationIntent, NotificationCompat.PRIORITY_MAX);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(parentId.hashCode(), notification.build());
        }
    }

    private static NotificationCompat.Builder getBaseNotification(Context context, String title,
                                                                  String shortText,
                                                                  PendingIntent pendingIntent,
                                                                  int priority) {
        // The vibration pattern waits 1000 ms, vibrates for 1000 ms and pauses for 1000 ms. The
        // light blinks red, 3 s on and 3 s off. Auto-cancel dismisses the notification once it is
        // tapped.
        return new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_account_light_inside_24px)
                .setColor(context.getResources().getColor(R.color.bg_notification)).setContentTitle(title)
                .setContentText(shortText)
                .setContentIntent(pendingIntent)
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .setVibrate(new long[]{1000, 1000, 1000})
                .setLights(Color.RED, 3000, 3000)
                .setAutoCancel(true)
                .setPriority(priority);
    }

    /**
     * Despite its name, the parameter is a notification id; callers in this class pass
     * parentId.hashCode().
     */
    public static void removeReminderNotification(final Context context, int parentId) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(parentId);
    }

}
