/*
 * Declares one no-argument callback, onForeground, for implementers to define.
 */
package co.lorretia.note.app

interface AppProtectionObserver {
    fun onForeground()
}
