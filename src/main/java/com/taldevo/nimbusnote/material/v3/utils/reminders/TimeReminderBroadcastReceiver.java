/*
 * Receives the AlarmManager broadcasts set up for phone and time reminders and passes the
 * note_global_id to ReminderNotificationManager, which shows the notification.
 */
package com.taldevo.nimbusnote.material.v3.utils.reminders;

import ablack13.blackhole_core.utils.Logger;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import co.lorretia.nimbusnote.notification.ReminderNotificationManager;

/**
 * Time reminder broadcast receiver
 *
 */

public class TimeReminderBroadcastReceiver extends BroadcastReceiver {

    @SuppressLint("LongLogTag")
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getExtras() != null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "tag");
            // Keeps the CPU awake while the notification is posted; the timeout releases the lock
            // after one second without an explicit release.
            wl.acquire(1000);

            String reminderParentId = intent.getStringExtra("note_global_id");
            Logger.d("TimeReminderBroadcastReceiver", "noteGlobalId: " + reminderParentId);
            // An intent that has extras but no note_global_id shows nothing.
            if (reminderParentId != null) {
                ReminderNotificationManager.INSTANCE.showTimeReminderNotification(context, reminderParentId);
            }
        }
    }
}
