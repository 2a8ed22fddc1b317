/*
 * A stateless view action that reports a RuntimeException to the view's onHandleError. Its message
 * says the editor camera intent data was null.
 */
package co.lorretia.nimbusnote.fragment.editor

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter.ViewAction

object CameraResultMissingDataAction: ViewAction<EditNoteView> {
    override fun run(it: EditNoteView) {
        it.onHandleError(RuntimeException("Editor camera intent data == null"))
    }
}
