/*
 * Declares what a notes screen's view must handle: loaded notes, sort and view-mode changes,
 * toolbar folders and tags, and encryption errors, plus getters for the current selection.
 */
package co.lorretia.nimbusnote.fragment.notes

import co.lorretia.core.mvp.BaseView
import co.lorretia.note.adapter.beans.FolderToolbarObj
import co.lorretia.note.db.tables.NoteObj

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
