package co.lorretia.nimbusnote.fragment.notes

import ablack13.blackhole_core.mvp.BaseView
import com.taldevo.nimbusnote.material.v4.adapters.beans.FolderToolbarObj
import com.taldevo.nimbusnote.material.v4.db.tables.NoteObj

/**
 * Screen contract for the notes list. The three getters may return null when no folder, tag or
 * note is current.
 */
interface NotesViewKt : BaseView {
    fun onNoteEncryptionError(title: String)

    fun onNotesLoaded(items: List<NoteObj>)

    fun onNotesSortChanged()

    fun onNotesViewModeChanged()

    fun onToolbarFoldersLoaded(items: List<FolderToolbarObj>)

    fun onToolbarTagsLoaded(items: List<String>)

    fun getCurrentFolderId(): String?

    fun getCurrentTagId(): String?

    fun getCurrentNote(): String?
}
