/*
 * Posts a notification that launches the given activity intent when tapped and then dismisses
 * itself; its default-importance channel is created once on API 26 and later.
 */
package co.lorretia.nimbusnote.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import co.lorretia.core.utils.DeviceUtils
import co.lorretia.note.app.App

/**
 * One-off notifications (e.g. a finished duplication) that open the given intent when tapped.
 */
object OtherNotificationManager {

    private const val CHANNEL_ID = "OTHER_NOTIFICATION_CHANNEL_ID"

    @JvmStatic
    fun showNotification(title: String?, text: String?, intent: Intent, id: Int) {
        val context = App.getGlobalAppContext()
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (DeviceUtils.isOreoV26() && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, "Other", NotificationManager.IMPORTANCE_DEFAULT))
        }
        // The id serves as both the notification id and the PendingIntent request code, so a
        // repeated id replaces the earlier notification and, for an equal intent, updates its
        // extras through FLAG_UPDATE_CURRENT, while distinct ids keep both.
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentIntent(PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
                .setAutoCancel(true)
                .build()
        manager.notify(id, notification)
    }
}
