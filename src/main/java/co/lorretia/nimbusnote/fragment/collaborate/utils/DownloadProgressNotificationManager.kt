/*
 * Shows one ongoing progress notification per attachment download, using the hash of the
 * attachment id as the notification id. Each call to setDownloadProgressNotification either reuses
 * the cached builder for that attachment or builds one from the attachment's display name, then
 * updates the bar and title and posts it again under the same id. hideNotification cancels that id
 * and drops the cached builder. The low-importance channel is created in the constructor on API 26
 * and up, and getInstance shares one instance bound to the application context.
 */
package co.lorretia.nimbusnote.fragment.collaborate.utils

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Context.NOTIFICATION_SERVICE
import android.content.Intent

import androidx.core.app.NotificationCompat

import co.lorretia.core.utils.DeviceUtils
import co.lorretia.nimbusnote.receivers.DownloadUploadBroadcastReceiver
import co.lorretia.note.app.App
import co.lorretia.note.db.dao.DaoProvider

import com.selvotro.cropper.R

class DownloadProgressNotificationManager(val c: Context) {

    /**
     * Declared above the init block so that it is already set when createNotificationChannel runs
     * during construction.
     */
    private val CHANNEL_ID = "DOWNLOAD_NOTIFICATION_CHANNEL_ID"
    /**
     * Keyed by attachID.hashCode(), the same number used as the notification id and the
     * PendingIntent request code. A builder is kept between updates so that only the bar and title
     * change.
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
        // Low importance, with lights and vibration off, keeps frequent progress reposts quiet.
        val mChannel = NotificationChannel(CHANNEL_ID,
                "Download", NotificationManager.IMPORTANCE_LOW)
        mChannel.description = "Shown when downloading a file"
        mChannel.enableLights(false)
        mChannel.enableVibration(false)
        mManager.createNotificationChannel(mChannel)
    }

    /**
     * progress is read against a maximum of 100, so 40 fills 40 percent of the bar. With a
     * downCount of 3, the title is the downloading string followed by "(3)". If the attachment
     * cannot be found, nothing is shown.
     */
    fun setDownloadProgressNotification(workSpaceID: String, noteID: String, attachID: String, progress: Int, downCount: Int) {
        val builder = getBuilder(workSpaceID, noteID, attachID)
                ?: return
        builder.setProgress(100, progress, false)
        builder.setContentTitle(if (downCount > 1) "${c.getString(R.string.downloading)} ($downCount)" else c.getString(R.string.downloading))
        // Reposting under the same id replaces the earlier notification instead of stacking a new
        // one.
        getNotificationManager()?.notify(attachID.hashCode(), builder.build())
    }

    fun hideNotification(attachID: String) {
        getNotificationManager()?.cancel(attachID.hashCode())
        // Dropping the builder makes a later download of the same attachment build a new one
        // rather than reuse the old progress.
        cache.remove(attachID.hashCode())
    }


    private fun getBuilder(workSpaceID: String, noteID: String, attachID: String): NotificationCompat.Builder? {
        var builder = cache[attachID.hashCode()]
        if (builder == null) {
            // The workspace's local id selects the DAO, and an unknown workspace falls back to an
            // empty string. A null attachment returns null and nothing is cached.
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
        // Using the attachment hash as the request code keeps each attachment's cancel intent and
        // its extras apart.
        val cancelIntent = PendingIntent.getBroadcast(c, attachID.hashCode(),
                Intent(c, DownloadUploadBroadcastReceiver::class.java).apply {
                    action = "co.lorretia.note.ACTION_CANCEL_DOWNLOAD"
                    putExtra("WORK_SPACE_ID", workSpaceID)
                    putExtra("NOTE_ID", noteID)
                    putExtra("ATTACHMENT_ID", attachID)
                }, PendingIntent.FLAG_IMMUTABLE)

        // Because it is ongoing and not auto-cancelled, the user cannot swipe it away, so it stays
        // until code cancels it.
        return NotificationCompat.Builder(c, CHANNEL_ID)
                .setContentText(noteTitle)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .addAction(NotificationCompat.Action(android.R.drawable.ic_delete, c.getString(co.lorretia.core.R.string.cancel), cancelIntent))
                .setAutoCancel(false)
                .setOngoing(true)
    }

    /**
     * Returns null on failure, and callers use ?. so a failed lookup just skips the post or
     * cancel.
     */
    private fun getNotificationManager(): NotificationManager? {
        return try {
            c.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        } catch (e: Exception) {
            null
        }
    }

    companion object {

        private var instance: DownloadProgressNotificationManager? = null

        /**
         * Created on the first call with the application context, so it does not hold any
         * activity.
         */
        fun getInstance(): DownloadProgressNotificationManager {
            if (instance == null) {
                instance = DownloadProgressNotificationManager(App.getGlobalAppContext())
            }
            return instance!!
        }

    }


}
