package co.lorretia.note.utils.reminders.daemon.common

/**
 * Why the reminders are started: START is the start of the app's process.
 */
enum class StartMode {
    START
}
