package co.lorretia.note.utils.reminders.daemon

import co.lorretia.note.app.App
import co.lorretia.note.utils.geofence.GeofencingManagerContextWrapper
import co.lorretia.note.utils.reminders.ReminderServiceManager
import co.lorretia.note.utils.reminders.daemon.common.StartMode

import io.reactivex.Completable

/**
 * Schedules the reminders of every workspace through ReminderServiceManager.
 */
object RemindersDaemon {

    /**
     * On START, time reminders that fell due while the app was not used are shown as well. The
     * geofencing manager gets its context first, as its geofences are added through it.
     */
    fun startAllReminders(mode: StartMode): Completable = Completable.fromAction {
        when (mode) {
            StartMode.START -> {
                if (GeofencingManagerContextWrapper.getContext() == null) {
                    GeofencingManagerContextWrapper.init(App.getGlobalAppContext())
                }
                ReminderServiceManager.startAllTimeReminders(true)
                ReminderServiceManager.startAllLocationReminders()
            }
        }
    }
}
