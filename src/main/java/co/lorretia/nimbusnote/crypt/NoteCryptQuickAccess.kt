/*
 * Holds a single in-memory pairing of a note global id to a key uuid. set replaces both values,
 * get returns the uuid only on an exact, case-sensitive id match, and clean clears the pairing.
 */
package co.lorretia.nimbusnote.crypt

import kotlin.jvm.JvmStatic
import kotlin.text.equals

object NoteCryptQuickAccess {
    private var noteGlobalId: String? = null
    private var keyUUID: String? = null

    @JvmStatic
    operator fun set(noteGlobalId: String, keyUUID: String?) {
        this.noteGlobalId = noteGlobalId
        this.keyUUID = keyUUID
    }

    @JvmStatic
    operator fun get(noteGlobalId: String): String? {
        if (this.noteGlobalId != null && this.noteGlobalId!!.equals(noteGlobalId, ignoreCase = false)) {
            return keyUUID
        }
        return null
    }

    @JvmStatic
    fun clean() {
        noteGlobalId = null
        keyUUID = null
    }
}
