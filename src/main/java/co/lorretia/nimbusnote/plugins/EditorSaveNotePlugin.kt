/*
 * Saves the editor's content into a note and reports the outcome through an Observable whose work
 * runs on each subscription. It loads the note and rejects one in the trash with text version V1.
 * It deletes an untitled temp note with no content. Otherwise it removes attachments the editor no
 * longer references, turns local attachment paths in the HTML into placeholders, strips zero-width
 * non-joiner entities and writes the note with a derived title. True is emitted only once the
 * DAO's update callback runs, the empty-temp-note path completes with no value, and any exception
 * becomes onError.
 */
package co.lorretia.nimbusnote.plugins

import co.lorretia.nimbusnote.db.table.Version
import co.lorretia.nimbusnote.utils.isEmpty
import co.lorretia.nimbusnote.utils.isEmptyWithTrim
import co.lorretia.note.db.dao.AttachmentObjDao
import co.lorretia.note.db.dao.DaoProvider
import co.lorretia.note.db.dao.NoteObjDao
import co.lorretia.note.utils.StringBuilderUtils
import co.lorretia.note.utils.TempNoteTitleHelper

import io.reactivex.Observable

class EditorSaveNotePlugin(
    val noteGlobalId: String?,
    var title: String,
    var shortText: String?,
    val content: String,
    var isShared: Boolean,
    val imageSrcs: Array<String>?,
    val needSync: Boolean = true,
    val changeDate: Boolean = true
) {

    /**
     * Nullable, and every use goes through a safe call, so a null DAO skips attachment cleanup and
     * placeholder rewriting and makes the list count 0.
     */
    internal var attachmentDao: AttachmentObjDao? = DaoProvider.getAttachmentObjDao()
    internal var noteDao: NoteObjDao = DaoProvider.getNoteObjDao()

    fun exec(): Observable<Boolean> {
        return Observable.create<Boolean> { emitter ->
            try {
                val noteObj = noteDao.getUserModel(noteGlobalId)
                // Thrown inside the try block, so it reaches the subscriber as onError rather than
                // escaping.
                if (noteObj != null && noteObj.isInTrash && noteObj.textVersion == Version.V1) {
                    throw RuntimeException("Note is in trash")
                }

                val encrypted = noteObj?.isInEncrypt == true
                // In this branch no value is emitted, so subscribers get only onComplete.
                if (noteObj != null && noteObj.isTemp && title.isEmpty() && content.isEmptyWithTrim()) {
                    noteDao.deleteNote(noteGlobalId, true)
                    emitter.onComplete()
                } else {
                    val result = StringBuilder(content)
                    // For an encrypted note its text attachment id is passed along; otherwise null
                    // is passed.
                    attachmentDao?.deleteRemovedAttachmentsInNoteFromEditorI(
                        noteGlobalId,
                        imageSrcs,
                        if (encrypted) noteObj?.textAttachmentGlobalId else null
                    )
                    // The removal above is done when it returns, so the note is written next.
                    run {
                        // Local file paths in the HTML become "#attacheloc:<globalId>#"
                        // placeholders. The encrypted text attachment has no local path: skipped.
                        val attachments = attachmentDao?.getNoteAttachmentsInNote(noteGlobalId)
                        attachments?.filter { it.localPathWithFile.isNotEmpty() }?.forEach { attachmentObj ->
                            StringBuilderUtils.replaceAll(
                                result,
                                attachmentObj.localPathWithFile,
                                "#attacheloc:${attachmentObj.`realmGet$globalId`()}#"
                            )
                        }

                        // strip zero-width non-joiner entities
                        var i = result.indexOf("&#8204;")
                        while (i != -1) {
                            // 7 is the length of "&#8204;". The search resumes at i because the
                            // rest of the text shifted left.
                            result.replace(i, i + 7, "")
                            // For "a&#8204;&#8204;b" the first match is at 1, removing it leaves
                            // the second match at 1, and the loop ends with "ab".
                            i = result.indexOf("&#8204;", i)
                        }

                        val newTitle = getTitle(title, shortText, noteObj?.role)
                        // Falls back to 0 when there is no attachment DAO.
                        val attachmentsInNoteListCount =
                            attachmentDao?.getNoteAttachmentsInListCount(noteGlobalId)

                        noteDao.updateNoteFromEditor(
                            noteGlobalId,
                            newTitle,
                            shortText,
                            result.toString(),
                            attachmentsInNoteListCount ?: 0,
                            encrypted,
                            needSync,
                            changeDate
                        ) {
                            // The callback can arrive after the subscriber disposed, and then
                            // nothing is emitted.
                            if (!emitter.isDisposed) {
                                emitter.onNext(true)
                                emitter.onComplete()
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // In RxJava 2, calling onError on a disposed emitter would send the exception to
                // the global error handler, so it is skipped instead.
                if (!emitter.isDisposed) {
                    emitter.onError(e)
                }
            }
        }
    }

    /**
     * A title that is not blank wins after trimming, so "  Trip " gives "Trip". A blank title
     * falls back to the note text.
     */
    internal fun getTitle(title: String, shortText: String?, role: String?): String {
        val titleTrimmed = title.trim()

        return if (titleTrimmed.isEmpty()) {
            getTitleFromNoteText(shortText, role)
        } else {
            titleTrimmed
        }
    }

    private fun getTitleFromNoteText(shortText: String?, role: String?): String {
        val fromNoteText: String

        // Spaces are removed only for the emptiness test, so a shortText of "   " counts as empty.
        // The substring below uses the original text: 50 characters give the first 30, trimmed.
        val text = shortText?.replace(" ", "")

        if (text.isNullOrEmpty()) {
            if (isShared) {
                // Reloads the note and keeps its stored title, or "" when the note or its title is
                // missing.
                val userModel = noteDao.getUserModel(noteGlobalId)
                fromNoteText = if (userModel != null) userModel.title ?: "" else ""
            } else {
                fromNoteText = TempNoteTitleHelper.getTitle(role)
            }
        } else {
            val end = Math.min(30, shortText!!.length)
            val subText = shortText.substring(0, end)
            fromNoteText = subText.trim()
        }

        return fromNoteText
    }
}
