/*
 * Stores note preview text in the preview map held by AppConf, keyed by note ID, and runs a
 * one-time migration that rebuilds previews. Setting a preview writes it to AppConf and then
 * notifies that workspace's note DAO. The migration walks every workspace and refreshes the
 * preview of each note whose firstImage is not empty.
 */
package co.lorretia.note.utils

import co.lorretia.note.db.dao.DaoGetRequest
import co.lorretia.note.db.dao.DaoProvider
import io.reactivex.Completable
import io.reactivex.Observable

object NotesPreviewMap {

    fun getPreview(noteID: String): String? {
        val conf = AppConf.get()
        return conf.getPreviewMap()[noteID]
    }

    fun setPreview(workSpaceID: String, noteID: String, preview: String?) {
        AppConf.get().setPreview(noteID, preview)
        DaoProvider.getNoteObjDao(workSpaceID).notify(false, "NOTES_SOURCE")
    }

    fun migrate(): Completable {
        return if (!AppConf.get().hasPreviewMigration()) {
            Completable.create {
                // The done flag is set before any note is refreshed, so a refresh that errors does
                // not cause the migration to run again on a later call.
                AppConf.get().setPreviewMigrationDone()
                it.onComplete()
            }.andThen(
                    Observable.fromIterable(DaoProvider.getWorkSpaceDao().getUserModels(null))
                            .flatMapCompletable { workSpace ->
                                val request = DaoGetRequest().isNotEmpty("firstImage")
                                Observable.fromIterable(DaoProvider.getNoteObjDao(workSpace.globalId).getUserModels(request))
                                        .flatMapCompletable { note ->
                                            note.refreshNotePreview()
                                        }
                            }

            )
        } else {
            Completable.complete()
        }
    }
}
