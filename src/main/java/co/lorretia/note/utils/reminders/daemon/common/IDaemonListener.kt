package co.lorretia.note.utils.reminders.daemon.common

/**
 * A screen that lives beside the reminders daemon.
 */
interface IDaemonListener
