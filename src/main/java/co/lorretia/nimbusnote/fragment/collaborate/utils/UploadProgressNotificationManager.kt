/*
 * Drives one shared upload notification for all uploads. Builders are cached per attachment by the
 * hash of its id, but every post uses the fixed id 1000, so the latest update replaces the earlier
 * ones. setUploadingProgressNotification shows an indeterminate bar and hands it to notify, which
 * either posts directly or starts UploadNotifyService with the notification as an extra.
 * hideNotification(attachID, count) drops that attachment's builder and removes the shared
 * notification only when count reaches zero. setAppInBackGround clears the notification on return
 * to the foreground when no builder is left.
 */
package co.lorretia.nimbusnote.fragment.collaborate.utils

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Context.NOTIFICATION_SERVICE
import android.content.Intent

import androidx.core.app.NotificationCompat

import co.lorretia.core.utils.DeviceUtils
import co.lorretia.nimbusnote.fragment.collaborate.utils.rx_engine.UploadNotifyService
import co.lorretia.nimbusnote.receivers.DownloadUploadBroadcastReceiver
import co.lorretia.note.app.App
import co.lorretia.note.db.dao.DaoProvider

import com.selvotro.cropper.R

class UploadProgressNotificationManager(val c: Context) {

    /**
     * Besides reuse, setAppInBackGround treats an empty cache as a sign that no upload still needs
     * the notification.
     */
    private var cache = HashMap<Int, NotificationCompat.Builder>()

    init {
        if (DeviceUtils.isOreoV26()) {
            createNotificationChannel()
        }
    }

    @SuppressLint("NewApi")
    private fun createNotificationChannel() {
        val mManager = App.getGlobalAppContext().getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        val mChannel = NotificationChannel(CHANNEL_ID,
                "Download", NotificationManager.IMPORTANCE_LOW)
        mChannel.description = "Shown when uploading a file"
        mChannel.enableLights(false)
        mChannel.enableVibration(false)
        mManager.createNotificationChannel(mChannel)
    }

    /**
     * setProgress(0, 0, true) gives an indeterminate bar. When count is above 1, the count is
     * added to the title, so 2 gives the uploading string followed by "(2)". An unknown attachment
     * returns silently.
     */
    fun setUploadingProgressNotification(workSpaceID: String, noteID: String, attachID: String, count: Int) {
        val builder = getBuilder(workSpaceID, noteID, attachID)
                ?: return
        builder.setProgress(0, 0, true)
        builder.setContentTitle(if (count > 1) "${c.getString(R.string.uploading)} ($count)" else c.getString(R.string.uploading))
        notify(builder.build())
    }

    /**
     * The shared notification goes only when count is 0 or less. With a count of 2, only this
     * attachment's builder is dropped, and the notification stays for the others.
     */
    fun hideNotification(attachID: String, count: Int) {
        cache.remove(attachID.hashCode())
        if (count <= 0) {
            hideNotification()
        }
    }

    /**
     * Back in the foreground with no upload left, a notification that outlived its uploads goes.
     */
    fun setAppInBackGround(inBackground: Boolean) {
        if (!inBackground && cache.isEmpty()) {
            hideNotification()
        }
    }

    private fun getBuilder(workSpaceID: String, noteID: String, attachID: String): NotificationCompat.Builder? {
        var builder = cache[attachID.hashCode()]
        if (builder == null) {
            // A missing workspace falls back to an empty local id, and a missing attachment
            // returns null without caching.
            val attachmentObj = DaoProvider.getAttachmentObjDao(DaoProvider.getWorkSpaceDao().get(workSpaceID)?.localId
                    ?: "").getUserModel(attachID)
                    ?: return null
            val noteTitle: String = attachmentObj.displayName

            builder = getBaseBuilder(noteTitle, workSpaceID, noteID, attachID)
            cache[attachID.hashCode()] = builder
        }
        return builder
    }

    private fun getBaseBuilder(noteTitle: String, workSpaceID: String, noteID: String, attachID: String): NotificationCompat.Builder {
        // This is the same intent shape as the download manager, but with the upload cancel action
        // and the attachment hash as the request code.
        val cancelIntent = PendingIntent.getBroadcast(c, attachID.hashCode(),
                Intent(c, DownloadUploadBroadcastReceiver::class.java).apply {
                    action = "co.lorretia.note.ACTION_CANCEL_UPLOAD"
                    putExtra("WORK_SPACE_ID", workSpaceID)
                    putExtra("NOTE_ID", noteID)
                    putExtra("ATTACHMENT_ID", attachID)
                }, PendingIntent.FLAG_IMMUTABLE)

        // Ongoing and not auto-cancelled, so it remains until hideNotification or the service
        // removes it.
        return NotificationCompat.Builder(c, CHANNEL_ID)
                .setContentText(noteTitle)
                .setSmallIcon(android.R.drawable.stat_sys_upload)
                .addAction(NotificationCompat.Action(android.R.drawable.ic_delete, c.getString(co.lorretia.core.R.string.cancel), cancelIntent))
                .setAutoCancel(false)
                .setOngoing(true)
    }

    private fun getNotificationManager(): NotificationManager? {
        return try {
            c.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        } catch (e: Exception) {
            null
        }
    }

    // All uploads share one notification (id 1000), shown through the foreground service when it is not running yet
    private fun notify(notification: Notification) {
        if (UploadNotifyService.isRunning())
            getNotificationManager()?.notify(1000, notification)
        else {
            // The notification travels as a parcelable extra. On API 26 and up, Android requires a
            // service started this way to enter the foreground within a short time.
            Intent(c, UploadNotifyService::class.java).apply {
                putExtra("NOTIFICATION", notification)
            }.also {
                if (DeviceUtils.isOreoV26())
                    c.startForegroundService(it)
                else
                    c.startService(it)
            }
        }
    }

    private fun hideNotification() {
        // While the service runs, it is stopped; otherwise id 1000 is cancelled directly.
        if (UploadNotifyService.isRunning()) {
            c.stopService(Intent(c, UploadNotifyService::class.java))
        } else {
            getNotificationManager()?.cancel(1000)
        }
    }

    companion object {

        /**
         * As a compile-time constant, it is ready when init calls createNotificationChannel,
         * whatever the order of declarations.
         */
        private const val CHANNEL_ID = "UPLOAD_NOTIFICATION_CHANNEL_ID"

        private var instance: UploadProgressNotificationManager? = null

        /**
         * Built on first use with the application context and shared afterwards.
         */
        fun getInstance(): UploadProgressNotificationManager {
            if (instance == null) {
                instance = UploadProgressNotificationManager(App.getGlobalAppContext())
            }
            return instance!!
        }

    }


}
