/*
 * Builds the foreground-service notifications shown while audio is being recorded or played.
 * Tapping either notification reopens AudioRecorderFragment fullscreen for the given note and
 * attachment. Both show methods pass the caller's startId to startForeground, so calling one again
 * with the same id updates the notification already shown. removeNotification takes the service
 * out of the foreground state and removes the notification.
 */
package com.taldevo.nimbusnote.material.v4.utils.audio;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.material.v4.ui.activities.DrawerPanelActivity;
import com.taldevo.nimbusnote.material.v4.ui.fragments.audio.AudioRecorderFragment;
import com.taldevo.nimbusnote.material.v4.ui.fragments.audio.AudioRecorderView;

import org.apache.commons.lang.time.DurationFormatUtils;

public class AudioServiceNotificationManager {

    /**
     * Shows the elapsed recording time, e.g. timeMillis 75000 gives "00:01:15", under a progress
     * bar that is indeterminate and so animates without a position.
     */
    public static void showRecordNotification(Service service, long timeMillis, String noteGlobalId, String attachmentGlobalId, int startId) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(App.getGlobalAppContext())
                .setContentTitle("Record audio")
                .setContentText(DurationFormatUtils.formatDuration(timeMillis, "HH:mm:ss"))
                .setSmallIcon(R.drawable.ic_account_light_inside_24px)
                .setProgress(100, 0, true);

        Intent intent = DrawerPanelActivity.getStartIntent(App.getGlobalAppContext(), AudioRecorderFragment.class, DrawerPanelActivity.MODE.FULLSCREEN);
        AudioRecorderFragment.addExtrasToBaseIntent(intent, noteGlobalId, attachmentGlobalId, AudioRecorderView.ACTION.EDIT_ADD_AUDIO);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent slot for both methods,
        // so each call replaces the extras that an earlier notification carried.
        PendingIntent pendingIntent = PendingIntent.getActivity(App.getGlobalAppContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        service.startForeground(startId, builder.build());
    }

    /**
     * Shows position over total length, e.g. current 75000 and endTime 180000 give
     * "00:01:15/00:03:00". The bar uses endTime in milliseconds as its maximum and current as its
     * position.
     */
    public static void showPlayNotification(Service service, long current, long endTime, String noteGlobalId, String attachmentGlobalId, int startId) {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(App.getGlobalAppContext())
                .setContentTitle("Play audio:")
                .setContentText(DurationFormatUtils.formatDuration(current, "HH:mm:ss") + "/" + DurationFormatUtils.formatDuration(endTime, "HH:mm:ss"))
                .setSmallIcon(R.drawable.ic_account_light_inside_24px)
                .setProgress((int) endTime, (int) current, false);
        Intent intent = DrawerPanelActivity.getStartIntent(App.getGlobalAppContext(), AudioRecorderFragment.class, DrawerPanelActivity.MODE.FULLSCREEN);
        AudioRecorderFragment.addExtrasToBaseIntent(intent, noteGlobalId, attachmentGlobalId, AudioRecorderView.ACTION.EDIT_ADD_AUDIO);
        PendingIntent pendingIntent = PendingIntent.getActivity(App.getGlobalAppContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        service.startForeground(startId, builder.build());
    }


    public static void removeNotification(Service service) {
        // Passing true also removes the notification, not only the foreground state.
        service.stopForeground(true);
    }

}
