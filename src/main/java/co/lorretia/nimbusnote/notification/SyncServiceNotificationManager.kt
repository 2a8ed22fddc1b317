/*
 * Keeps a single foreground notification on screen while sync runs, then takes it away. Every
 * showNotification overload ends in the Service and String one, which records the service and
 * title, creates the channel on Oreo and up, and calls startForeground. tryShowNotificationDetail
 * reuses that recorded service and title to add a detail line. removeNotification clears the
 * record and stops the foreground state.
 */
package co.lorretia.nimbusnote.notification

import android.annotation.TargetApi
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.os.Build
import android.support.annotation.StringRes
import android.support.v4.app.NotificationCompat

import co.lorretia.core.utils.DeviceUtils
import co.lorretia.note.app.App
import co.lorretia.note.utils.sync.NimbusSyncProvider

import com.selvotro.cropper.R

object SyncServiceNotificationManager {

    private val NOTIFICATION_CHANNEL_ID = "SYNC_NOTIFICATION_CHANNEL_ID"
    /**
     * Every startForeground call uses this same id, so each new title or detail replaces the
     * notification already shown instead of adding a second one.
     */
    private val NOTIFICATION_ID = 666
    private var isNotificationChannelCreated = false
            set(value) {
                // The channel is built only when the old value is false and the device is Oreo or
                // later, so only the first assignment of true creates it. Later assignments see
                // true and skip it.
                if (!field && DeviceUtils.isOreoV26()) {
                    createNotificationChannel()
                }
                field = value
            }

    @TargetApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel() {
        val mNotificationManager = App.getGlobalAppContext().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The user-visible name of the channel.
        val name = "Sync channel"
        // The user-visible description of the channel.
        val description = "Show when sync in running"
        // Low importance shows the notification without sound.
        val importance = NotificationManager.IMPORTANCE_LOW
        val mChannel = NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance)
        // Configure the notification channel.
        mChannel.description = description
        mChannel.enableLights(false)
        mChannel.enableVibration(false)
        mNotificationManager.createNotificationChannel(mChannel)
    }

    @JvmStatic
    fun showNotification(service: Service?, @StringRes textResId: Int) {
        // A null service shows nothing.
        service?.let {
            val text = it.applicationContext.getString(textResId)
            showNotification(service, text)
        }
    }

    /**
     * The sync service and title of the notification shown last; tryShowNotificationDetail adds
     * its line under that title.
     */
    private var lastService: Service? = null
    private var lastMessage: String = ""

    @JvmStatic
    fun showNotification(service: NimbusSyncProvider.INimbusSyncService?, message: String) {
        showNotification(service?.instance(), message)
    }

    /**
     * Shows the item being synced under the current sync title; nothing when no sync notification
     * is up.
     */
    @JvmStatic
    fun tryShowNotificationDetail(detail: String) {
        // Nothing is shown once removeNotification has cleared the recorded service for this same
        // service, or before any title has been shown.
        val service = lastService ?: return
        val notification = NotificationCompat.Builder(service.applicationContext, NOTIFICATION_CHANNEL_ID)
                .setContentTitle(lastMessage)
                .setContentText(detail)
                .setSmallIcon(R.drawable.ic_account_light_inside_24px)
                .setProgress(100, 0, true)
                .build()
        service.startForeground(NOTIFICATION_ID, notification)
    }

    @JvmStatic
    fun showNotification(service: Service?, message: String) {
        service?.let {
            lastService = it
            lastMessage = message
            // This assignment goes through the setter above, which must create the channel before
            // the builder posts to it.
            isNotificationChannelCreated = true

            var builder = NotificationCompat.Builder(it.applicationContext, NOTIFICATION_CHANNEL_ID)
                    .setContentTitle(message)
                    .setSmallIcon(R.drawable.ic_account_light_inside_24px)
                    .setProgress(100, 0, true)

            var notification = builder.build()

            service.startForeground(NOTIFICATION_ID, notification)
        }
    }

    @JvmStatic
    fun removeNotification(service: Service?) {
        var isNotificationShowed:Boolean
        // On Oreo and later, the code checks for the notification among the active ones by its id.
        // Below that, it assumes the notification is showing.
        if (DeviceUtils.isOreoV26()) {
            val mNotificationManager = App.getGlobalAppContext().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val proceslist = mNotificationManager.activeNotifications
            isNotificationShowed = false
            proceslist.forEach{
                if (!isNotificationShowed) {
                    isNotificationShowed = it.id == NOTIFICATION_ID
                }
            }
        } else {
            isNotificationShowed = true
        }


        // The record is cleared only when the same service is passed. A call from some other
        // service leaves the current record in place.
        if (service != null && service === lastService) {
            lastService = null
        }
        if (isNotificationShowed && service != null) {
            // Passing true also removes the notification from the shade.
            service.stopForeground(true)
        }
    }

}
