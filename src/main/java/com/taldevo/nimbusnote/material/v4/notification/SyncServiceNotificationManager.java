/*
 * Puts a sync service into the foreground with an indeterminate progress notification titled with
 * the given message, and takes it out again.
 */
package com.taldevo.nimbusnote.material.v4.notification;

import android.app.Notification;
import android.app.Service;
import android.support.v4.app.NotificationCompat;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.application.App;

public class SyncServiceNotificationManager {

    public static boolean showNotification(Service service, String message) {
        boolean isOk;
        // For a null service nothing is shown and false is returned.
        if (service != null) {
            isOk = true;
            Notification notification = new NotificationCompat.Builder(App.getGlobalAppContext())
                    .setContentTitle(message)
                    .setSmallIcon(R.drawable.ic_account_light_inside_24px)
                    .setProgress(100, 0, true)
                    .build();
            // The fixed id 666 means each call replaces the previous sync notification rather than
            // adding another.
            service.startForeground(666, notification);
        } else {
            isOk = false;
        }

        return isOk;
    }

    public static void removeNotification(Service service) {
        if (service != null) {
            // Passing true removes the notification along with the foreground state.
            service.stopForeground(true);
        }
    }
}
