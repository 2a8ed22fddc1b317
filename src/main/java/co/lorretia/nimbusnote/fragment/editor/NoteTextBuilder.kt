/*
 * Builds the editor's starting title, title hint and JavaScript-escaped body from the presenter's
 * note. Encrypted notes supply decrypted text and attachments; other notes supply their stored
 * text and database attachments. Attachment placeholders are swapped for local file paths and
 * YouTube links are forced to https. The result is stored on the presenter as the original title
 * and content, and a shared note is flagged as changed through ContentShownCheck.
 */
package co.lorretia.nimbusnote.fragment.editor

import co.lorretia.nimbusnote.crypt.NoteCryptManager
import co.lorretia.note.db.tables.AttachmentObj
import co.lorretia.note.fragment.BasePanelPresenter
import co.lorretia.note.utils.StringBuilderUtils

import io.reactivex.functions.Function

import org.apache.commons.lang.StringEscapeUtils

class NoteTextBuilder(val presenter: EditNotePresenterImpl,
                      private val noteTempName: String?) : Function<Boolean, Triple<String, String, String>> {
    override fun apply(withoutStartingNote: Boolean): Triple<String, String, String> {
        var noteGlobalId: String? = null

        // A temp note with a non-empty temp name uses that name. A note that is not temp, or a
        // null note, uses presenter.noteTitle(). A temp note with no name gets an empty title.
        val noteTitle =
                if (presenter.getNoteObj()?.isTemp == true && noteTempName != null && noteTempName.isNotEmpty()) {
                    noteTempName
                } else if (presenter.getNoteObj()?.isTemp != true) {
                    presenter.noteTitle()
                } else {
                    ""
                }

        val noteTitleHint = presenter.noteTitleHint()
        var noteText = StringBuilder()
        var noteAttachments: MutableList<AttachmentObj> = ArrayList()

        // если заметка в крипте загружаем ее так
        if (presenter.getNoteObj()?.isInEncrypt() == true) {
            // The decryption step fills noteText and noteAttachments in place. A missing global ID
            // throws NullPointerException before any decryption happens.
            val cryptManager = NoteCryptManager()
            noteAttachments = ArrayList<AttachmentObj>()
            presenter.keyUUID =
                    cryptManager.getKeyUuidForCryptNote(presenter.getNoteObj()?.getGlobalId() ?: throw NullPointerException())
            noteGlobalId = presenter.getNoteObj()?.getGlobalId() ?: throw NullPointerException()
            cryptManager.decryptNoteForOpen(noteGlobalId, noteText, noteAttachments)
        } else {
            noteText.append(presenter.getNoteObj()?.text)
            // The lookup uses the view's current note ID and falls back to noteGlobalId, which is
            // still null on this path.
            noteAttachments = BasePanelPresenter.attachmentObjDao.getNoteAttachmentsInNote(
                    presenter.viewOrNull?.currentNoteId ?: noteGlobalId)
        }

        // HACK все вложения в #attacheloc: на путь вложения
        if (noteAttachments.size > 0) {
            for (attach in noteAttachments) {
                // For example, an attachment with global ID a1 turns every #attacheloc:a1# in the
                // text into its local path.
                StringBuilderUtils.replaceAll(noteText, "#attacheloc:" + attach.globalId + "#", attach.localPathWithFile)
            }
        }

        // ссылки на youtube без протокола переводим на https
        StringBuilderUtils.replaceAll(noteText, "https://www.youtube", "//www.youtube")
        StringBuilderUtils.replaceAll(noteText, "//www.youtube", "https://www.youtube")

        // The text is escaped for use inside a JavaScript string, so quotes and line breaks become
        // backslash sequences.
        val content = StringEscapeUtils.escapeJavaScript(noteText.toString())

        presenter.ifViewAttachedWithLockCheck(ContentShownCheck(this, content))

        // The stored originals are the same escaped values that are returned.
        presenter.noteTitleOriginal = noteTitle
        presenter.noteContentOriginal = content
        presenter.isNoteTemp = presenter.getNoteObj()?.isTemp == true


        return Triple(noteTitle, noteTitleHint, content.toString())
    }
}
