/*
 * Handles a time reminder broadcast. For an intent with extras, it holds a short partial wake lock
 * and shows the time reminder notification for the id in the note_global_id extra.
 */
package co.lorretia.note.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import co.lorretia.core.utils.Logger;
import co.lorretia.nimbusnote.notification.ReminderNotificationManager;

public class TimeReminderBroadcastReceiver extends BroadcastReceiver {

    @SuppressLint("LongLogTag")
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getExtras() != null) {
            PowerManager mgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "tag");
            // The one-second timeout releases the lock on its own; until then the CPU stays awake
            // while the notification is posted.
            wakeLock.acquire(1000);

            String reminderParentId = intent.getStringExtra("note_global_id");
            Logger.d("TimeReminderBroadcastReceiver", "noteGlobalId: " + reminderParentId);
            // A missing extra gives null, and then no notification is shown.
            if (reminderParentId != null) {
                ReminderNotificationManager.showTimeReminderNotification(context, reminderParentId);
            }
        }
    }
}
