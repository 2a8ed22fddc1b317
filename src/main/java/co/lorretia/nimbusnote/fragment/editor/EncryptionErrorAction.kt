/*
 * Sends an encryption error to the view only when its note ID equals the view's current note.
 * Errors for any other note are dropped silently.
 */
package co.lorretia.nimbusnote.fragment.editor

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter
import com.norneno.nimbussdk.net.exception.EncryptionError

class EncryptionErrorAction(private val event: EncryptionError) : MvpBasePresenter.ViewAction<EditNoteView> {
    override fun run(view: EditNoteView) {
        if (event.getNoteID() == view.currentNoteId) {
            view.onHandleError(event)
        }
    }
}
