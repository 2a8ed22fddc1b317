/*
 * For each broadcast it receives, it sets the app flag to show the location-not-available
 * notification again, then starts ReminderLoaderBootCompleteService to reload reminders.
 */
package com.taldevo.nimbusnote.material.v3.utils.reminders;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import co.lorretia.note.utils.AppConf;

public class ReminderBootCompleteBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AppConf.get().setNeedToShowLocationIsNotAvailableNotification(true);
        context.startService(new Intent(context, ReminderLoaderBootCompleteService.class));
    }
}
