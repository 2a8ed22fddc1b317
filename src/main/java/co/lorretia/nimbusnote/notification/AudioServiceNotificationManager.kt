/*
 * Shows and clears the foreground notification of an audio service, with one builder for recording
 * and one for playback. Both show methods first make sure the low-importance audio channel exists
 * on Android 8.0 and later, then build a notification on that channel. When a note id is given
 * they add a tap action that opens the recorder screen, and they pass the result to
 * startForeground, so calling them again with the same id replaces the shown notification.
 * removeNotification ends the foreground state. A null service makes every public method do
 * nothing.
 */
package co.lorretia.nimbusnote.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.os.Build

import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat

import co.lorretia.core.ui.base.activity.BaseDrawerPanelActivity
import co.lorretia.core.utils.DeviceUtils
import co.lorretia.nimbusnote.activities.base.DrawerPanelActivity
import co.lorretia.note.app.App
import co.lorretia.note.fragment.audio.AudioRecorderFragment
import co.lorretia.note.fragment.audio.AudioRecorderView

import com.bvblogic.nimbusnote.R

import org.apache.commons.lang.time.DurationFormatUtils

object AudioServiceNotificationManager {

    private var AUDIO_CHANNEL_ID = "AUDIO_NOTIFICATION_CHANNEL_ID"
    /**
     * Kept only in memory, so after a process restart the channel is registered again on first
     * use.
     */
    private var isNotificationChannelCreated = false

    /**
     * Registers the channel on the first call on API 26 and later, then stores the value. Every
     * caller passes true, so later calls skip registration.
     */
    private fun setNotificationChannelCreated(value: Boolean) {
        if (!isNotificationChannelCreated && DeviceUtils.isOreoV26()) {
            createNotificationChannel()
        }
        isNotificationChannelCreated = value
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel() {
        val notificationManager = App.getGlobalAppContext().getSystemService(
            Context.NOTIFICATION_SERVICE
        ) as NotificationManager

        // IMPORTANCE_LOW posts the notification without sound, and lights and vibration are
        // switched off as well.
        val channel = NotificationChannel(AUDIO_CHANNEL_ID, "Audio channel", NotificationManager.IMPORTANCE_LOW)
        channel.description = "Show when play/record audio file"
        channel.enableLights(false)
        channel.enableVibration(false)

        notificationManager.createNotificationChannel(channel)
    }

    /**
     * Recording notification with an indeterminate bar and endTime shown as text in milliseconds,
     * so 5000 shows "00:00:05".
     */
    @JvmStatic
    fun showRecordNotification(service: Service?, endTime: Long, noteGlobalId: String?, attachmentGlobalId: String?, notificationId: Int) {
        service?.let {
            setNotificationChannelCreated(true)

            val notificationBuilder = NotificationCompat.Builder(service.applicationContext, AUDIO_CHANNEL_ID)
                .setContentTitle(service.applicationContext.getString(com.selvotro.cropper.R.string.text_record_voice))
                .setContentText(DurationFormatUtils.formatDuration(endTime, "HH:mm:ss"))
                .setSmallIcon(R.drawable.ic_notification)
                .setProgress(100, 0, true)

            // Without a note id the notification has no tap action. With one, tapping opens the
            // recorder fullscreen in NEW_AUDIO_NOTE mode for that note and attachment.
            noteGlobalId?.let {
                val intent = DrawerPanelActivity.getStartIntent(
                    service.applicationContext,
                    AudioRecorderFragment::class.java,
                    BaseDrawerPanelActivity.MODE.FULLSCREEN
                )
                AudioRecorderFragment.addExtrasToBaseIntent(
                    intent,
                    noteGlobalId,
                    attachmentGlobalId,
                    AudioRecorderView.ACTION.NEW_AUDIO_NOTE
                )

                // Request code 0 with FLAG_UPDATE_CURRENT makes a matching pending intent that was
                // already issued take these extras, instead of a new one being created.
                notificationBuilder.setContentIntent(
                    PendingIntent.getActivity(
                        App.getGlobalAppContext(),
                        0,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                    )
                )
            }

            // Puts the service in the foreground, and repeated calls with the same id update the
            // notification in place.
            service.startForeground(notificationId, notificationBuilder.build())
        }
    }

    /**
     * Playback of a recorded attachment: current and total time as text and a determinate bar,
     * both in milliseconds (65000 of 125000 shows "00:01:05/00:02:05"). Tapping it opens the
     * recorder screen of the same attachment.
     */
    @JvmStatic
    fun showPlayNotification(service: Service?, currentTime: Long, durationTime: Long, noteGlobalId: String?, attachmentGlobalId: String?, notificationId: Int) {
        service?.let {
            setNotificationChannelCreated(true)

            val notificationBuilder = NotificationCompat.Builder(service.applicationContext, AUDIO_CHANNEL_ID)
                .setContentTitle(service.applicationContext.getString(R.string.text_play_audio))
                .setContentText(DurationFormatUtils.formatDuration(currentTime, "HH:mm:ss") + "/" + DurationFormatUtils.formatDuration(durationTime, "HH:mm:ss"))
                .setSmallIcon(R.drawable.ic_notification)
                .setProgress(durationTime.toInt(), currentTime.toInt(), false)

            noteGlobalId?.let {
                val intent = DrawerPanelActivity.getStartIntent(
                    service.applicationContext,
                    AudioRecorderFragment::class.java,
                    BaseDrawerPanelActivity.MODE.FULLSCREEN
                )
                // Playback opens the same screen in EDIT_ADD_AUDIO mode instead of NEW_AUDIO_NOTE.
                AudioRecorderFragment.addExtrasToBaseIntent(intent, noteGlobalId, attachmentGlobalId, AudioRecorderView.ACTION.EDIT_ADD_AUDIO)
                notificationBuilder.setContentIntent(
                    PendingIntent.getActivity(App.getGlobalAppContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
                )
            }

            service.startForeground(notificationId, notificationBuilder.build())
        }
    }

    @JvmStatic
    fun removeNotification(service: Service?) {
        service?.let {
            // Passing true also removes the notification posted by startForeground.
            service.stopForeground(true)
        }
    }

}
