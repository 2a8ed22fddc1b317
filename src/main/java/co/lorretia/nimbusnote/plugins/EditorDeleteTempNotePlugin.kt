/*
 * Deletes a note through the note DAO only when it is flagged temporary, then emits that flag.
 */
package co.lorretia.nimbusnote.plugins

import co.lorretia.note.db.dao.DaoProvider
import co.lorretia.note.db.dao.NoteObjDao

import io.reactivex.Observable

data class EditorDeleteTempNotePlugin(
    val noteGlobalId: String?,
    val isNoteTemp: Boolean = false
) {

    private var noteDao: NoteObjDao = DaoProvider.getNoteObjDao()

    fun exec(): Observable<Boolean> {
        if (isNoteTemp) {
            // The deletion runs as soon as exec is called, before the Observable exists.
            noteDao.deleteNote(noteGlobalId, true)
        }

        return Observable.just(isNoteTemp)
    }

}
