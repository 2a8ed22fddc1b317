/*
 * Removes duplicate folders or notes by globalId, keeping the first occurrence of each and the
 * original order.
 */
package co.lorretia.note.utils

import co.lorretia.note.db.tables.NoteObj
import co.lorretia.note.db.tables.FolderObj

object SortUtil {
    fun filterFoldersByID(folders: List<FolderObj>): List<FolderObj> {
        val uids = HashSet<String>()
        // HashSet.add returns false for an ID already seen, so IDs [a, b, a] give [a, b].
        return folders.filterTo(ArrayList()) { uids.add(it.globalId) }
    }

    fun filterNotesByID(notes: List<NoteObj>): List<NoteObj> {
        val uids = HashSet<String>()
        return notes.filterTo(ArrayList()) { uids.add(it.globalId) }
    }
}
