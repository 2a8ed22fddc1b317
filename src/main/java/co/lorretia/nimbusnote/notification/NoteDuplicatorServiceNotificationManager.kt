/*
 * Keeps one ongoing notification with an indeterminate progress bar under a fixed id for the
 * duplication queue. showServiceNotification stores the note title and posts it, updateCounter
 * reposts with the stored title and a new waiting count, and removeNotifications cancels it. The
 * low-importance channel is created on first use on API 26 and later.
 */
package co.lorretia.nimbusnote.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationCompat
import co.lorretia.core.utils.DeviceUtils
import co.lorretia.note.app.App

/**
 * The one ongoing notification of the note duplication queue: the note being duplicated and how
 * many duplications are waiting.
 */
object NoteDuplicatorServiceNotificationManager {

    private const val CHANNEL_ID = "DUPLICATOR_NOTIFICATION_CHANNEL_ID"
    private const val NOTIFICATION_ID = 667
    /**
     * Shared between calls: updateCounter shows whatever showServiceNotification stored last, and
     * an empty title if it was never called.
     */
    private var title: String = ""

    private fun manager(): NotificationManager {
        val manager = App.getGlobalAppContext().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (DeviceUtils.isOreoV26() && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, "Duplicate", NotificationManager.IMPORTANCE_LOW))
        }
        return manager
    }

    @JvmStatic
    fun showServiceNotification(title: String?, count: Int) {
        this.title = title ?: ""
        updateCounter(count)
    }

    @JvmStatic
    fun updateCounter(count: Int) {
        // A count of 3 shows "(3)", while a count of 1 or less shows no text; posting under the
        // same id replaces the previous notification.
        val notification = NotificationCompat.Builder(App.getGlobalAppContext(), CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(if (count > 1) "($count)" else null)
                .setSmallIcon(android.R.drawable.ic_menu_save)
                .setProgress(0, 0, true)
                .setOngoing(true)
                .build()
        manager().notify(NOTIFICATION_ID, notification)
    }

    @JvmStatic
    fun removeNotifications() {
        manager().cancel(NOTIFICATION_ID)
    }
}
