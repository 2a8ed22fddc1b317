/*
 * Runs when the upgrade broadcast arrives: it logs the upgrade, sets up the database through
 * App.initializeDB, and then restarts all reminders.
 */
package co.lorretia.note.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import co.lorretia.core.utils.Logger;
import co.lorretia.note.app.App;
import co.lorretia.note.utils.reminders.ReminderServiceManager;

public class AppUpgradeBroadcastReceiver extends BroadcastReceiver {
    @SuppressLint("LongLogTag")
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d("AppUpgradeBroadcastReceiver", "Nimbus upgraded to 4.0.0");

        // Database setup comes first, so restartAllReminders runs against an initialized database.
        App.initializeDB(context);

        ReminderServiceManager.restartAllReminders();
    }
}
