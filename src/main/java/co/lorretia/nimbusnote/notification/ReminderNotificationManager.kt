/*
 * Posts a reminder notification for a note when a time, phone or location reminder fires. Each
 * public entry point resolves the note's workspace from the note id, loads the note and its
 * reminder through DaoProvider DAOs, and returns silently if any lookup fails or the note is
 * flagged isMaybeInTrash. The shared showNotification step builds an intent that opens the note in
 * PreviewNoteFragment inside OnePanelActivity, wraps it in a PendingIntent, and posts a
 * notification on the reminder channel. The notification id and the request code are both the note
 * id's hashCode, so posting again for the same note replaces the earlier notification. After
 * posting, the time and location entry points update the reminder through its DAO.
 */
package co.lorretia.nimbusnote.notification

import android.annotation.TargetApi
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.provider.Settings
import android.support.v4.app.NotificationCompat

import co.lorretia.core.utils.DeviceUtils
import co.lorretia.core.utils.PowerManager
import co.lorretia.nimbusnote.activities.base.OnePanelActivity
import co.lorretia.nimbusnote.db.table.IWorkSpace
import co.lorretia.note.app.App
import co.lorretia.note.db.dao.DaoProvider
import co.lorretia.note.db.dao.NoteObjDao
import co.lorretia.note.db.dao.ReminderObjDao
import co.lorretia.note.db.tables.NoteObj
import co.lorretia.note.fragment.preview.PreviewNoteFragment
import co.lorretia.note.utils.AppConf

import com.selvotro.cropper.R

import kotlin.jvm.JvmStatic

object ReminderNotificationManager {
    /**
     * To check using of Oreo+ notification channels*/
    private var isNotificationChannelCreated = false
    /**
     * Channel id used both when the channel is created or deleted and by every builder; on API 26+
     * a notification posted to a channel that does not exist is not shown.
     */
    private var NOTIFICATION_CHANNEL_ID = "REMINDER_NOTIFICATION_CHANNEL_ID"
    private val NOTIFICATION_GROUP_ID = "REMINDER_NOTIFICATION_GROUP_ID"
    /**
     * On API 26+ devices, calls createNotificationChannel whenever isNotificationChannelCreated is
     * false; on older devices nothing happens.
     */
    private fun setNotificationChannelCreated(notificationChannelCreated: Boolean) {
        if (!isNotificationChannelCreated) {
            if (DeviceUtils.isOreoV26()) {
                createNotificationChannel()
            }
        }
    }

    //*********************************** NOTIFICATION METHODS***************************************
    private fun getReminderDao(noteObjId: String): ReminderObjDao? {
        // The reminder DAO is per workspace, so the owning workspace is looked up first; an
        // unknown note id yields null.
        val workSpace = DaoProvider.getWorkSpaceDao().getWorkSpaceByNoteId(noteObjId)
        return if (workSpace != null) {
            DaoProvider.getReminderObjDao(workSpace.localId)
        } else null
    }

    private fun getNoteDao(workSpace: IWorkSpace?): NoteObjDao? {
        return if (workSpace == null) null else DaoProvider.getNoteObjDao(workSpace.localId)
    }

    /**
     * Returns null when the note's workspace, its note DAO or the note itself cannot be found.
     */
    private fun getNote(noteLocalId: String): NoteObj? {
        val workSpace = DaoProvider.getWorkSpaceDao().getWorkSpaceByNoteId(noteLocalId)
        if (workSpace != null) {
            val noteDao = getNoteDao(workSpace)
            if (noteDao != null) {
                return noteDao.get(noteLocalId)
            }
        }
        return null
    }

    /**
     * Shows the reminder of a note that is not in the trash and updates its time reminder.
     */
    @JvmStatic
    fun showTimeReminderNotification(context: Context?, parentId: String?) {
        // Any missing context, id, workspace, reminder or note ends the call with nothing posted
        // or updated.
        if (context == null || parentId == null) return
        val workSpace = DaoProvider.getWorkSpaceDao().getWorkSpaceByNoteId(parentId) ?: return
        val reminderDao = getReminderDao(parentId) ?: return
        val reminderObj = reminderDao.get(parentId)
                ?: return
        val noteDao = getNoteDao(workSpace) ?: return
        val noteObj = noteDao.get(parentId) ?: return
        // The time reminder is updated only after a notification for a non-trashed note has been
        // requested; a trashed note's reminder is left as it was.
        if (!noteObj.isMaybeInTrash) {
            showNotification(context, parentId, workSpace)
            reminderDao.updateTimeReminderFromNotificationManagerI(reminderObj.parentId)
        }
    }

    @JvmStatic
    fun showPhoneReminderNotification(context: Context?, parentId: String?) {
        if (context == null || parentId == null) return
        val workSpace = DaoProvider.getWorkSpaceDao().getWorkSpaceByNoteId(parentId) ?: return
        // Unlike the time and location entry points, this one posts the notification without
        // updating any reminder state.
        val note = getNote(parentId)
        if (note != null && !note.isMaybeInTrash) {
            showNotification(context, parentId, workSpace)
        }
    }

    @JvmStatic
    fun showLocationReminderNotification(context: Context, parentId: String) {
        // Takes non-null arguments; if no reminder DAO resolves after posting, the interval update
        // is skipped.
        val note = getNote(parentId)
        if (note != null && !note.isMaybeInTrash) {
            val workSpace = DaoProvider.getWorkSpaceDao().getWorkSpaceByNoteId(parentId) ?: return
            showNotification(context, parentId, workSpace)
            val reminderDao = getReminderDao(parentId)
            reminderDao?.updateLocationReminderIntervalFromNotificatioManagerI(parentId)
        }
    }

    /**
     * For note that is stored in trash - will not show notification
     */
    private fun showNotification(context: Context, noteId: String, workSpace: IWorkSpace) {
        // The user's last active time is updated before any checks, so it changes even when no
        // notification follows.
        PowerManager.get(context).updateUserLastActiveTime()
        val reminderDao = getReminderDao(noteId)
        // A reminder must still exist for this note in this workspace; for example, one removed
        // before it fires produces nothing.
        if (reminderDao == null || !reminderDao.isReminderExist(noteId, workSpace.localId)) {
            return
        }
        val note = getNote(noteId)
        if (note != null && !note.isMaybeInTrash) {
            // On API 26+ the channel has to exist before notify is called, so it is ensured here
            // first.
            setNotificationChannelCreated(true)
            // Cancels any earlier notification that has the same id, so one note never shows two
            // reminder notifications at once.
            removeReminderNotification(context, noteId.hashCode())
            val noteObj = getNote(noteId)
            if (noteObj != null) {
                val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                val notificationIntent = OnePanelActivity.getStartIntent(context, PreviewNoteFragment::class.java, true, true)
                PreviewNoteFragment.addExtrasToBaseIntent(notificationIntent, noteObj.globalId, workSpace.localId)
                // Assignment replaces every flag set by getStartIntent with FLAG_ACTIVITY_NEW_TASK
                // alone.
                notificationIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                val contentUri = Uri.parse(notificationIntent.toUri(Intent.URI_INTENT_SCHEME))
                // Sets the intent's data to its own URI form, extras included, so
                // Intent.filterEquals sees intents for different notes as different and a matching
                // PendingIntent is not reused with another note's extras.
                notificationIntent.data = contentUri
                // With flags 0, an existing PendingIntent that has the same request code and an
                // equal intent is returned unchanged.
                val pendingNotificationIntent = PendingIntent.getActivity(
                        context, noteId.hashCode(), notificationIntent, 0
                )
                // A null shortText becomes an empty content line; the title is passed as is.
                val notification = getBaseNotification(context, noteObj.title, if (noteObj.shortText == null) "" else noteObj.shortText,
                        pendingNotificationIntent, NotificationCompat.PRIORITY_MAX).build()
                // The same hashCode id as the cancel above, so the later removal and this post
                // address one slot per note.
                notificationManager.notify(noteId.hashCode(), notification)
            }
        }
    }

    @TargetApi(26)
    private fun removeNotificationChannel() {
        val mNotificationManager = App.getGlobalAppContext().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        mNotificationManager.deleteNotificationChannel(NOTIFICATION_CHANNEL_ID)
    }

    @TargetApi(26)
    @JvmStatic
    fun createNotificationChannel(): String {
        val mNotificationManager = App.getGlobalAppContext().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val name = "Reminder notification"
        val descriptionText = "Show reminder notifications"
        val importance = NotificationManager.IMPORTANCE_HIGH
        val mChannel = NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance)
        mChannel.description = descriptionText
        mChannel.enableLights(true)
        mChannel.lightColor = Color.RED
        mChannel.enableVibration(true)
        mChannel.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, null)
        // The pattern alternates off and on durations in milliseconds, starting with a 100 ms
        // wait.
        mChannel.vibrationPattern = longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)
        mNotificationManager.createNotificationChannel(mChannel)
        return NOTIFICATION_CHANNEL_ID
    }

    private fun getBaseNotification(context: Context, title: String, shortText: String,
                                    pendingIntent: PendingIntent, priority: Int): NotificationCompat.Builder {
        // setLights uses a 3000 ms on and 3000 ms off cycle, autoCancel dismisses the notification
        // when tapped, and priority applies only below API 26.
        val builder = NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_account_light_inside_24px)
                .setColor(context.resources.getColor(R.color.bg_notification))
                .setContentTitle(title)
                .setContentText(shortText)
                .setContentIntent(pendingIntent)
                .setLights(Color.RED, 3000, 3000)
                .setAutoCancel(true).setPriority(priority)
        val conf = AppConf.get()
        // The sound and vibration toggles are read from AppConf for each notification; below API
        // 26 they decide whether the notification plays the default sound or vibrates in a 1000 ms
        // pattern.
        if (conf.isReminderSoundEnabled) {
            builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
        }
        val confInner = AppConf.get()
        if (confInner.isReminderVibrationEnabled) {
            builder.setVibrate(longArrayOf(1000, 1000, 1000))
        }
        return builder
    }

    private fun removeReminderNotification(context: Context, mNotificationId: Int) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Cancelling an id that has no posted notification does nothing.
        notificationManager.cancel(mNotificationId)
    }
}
