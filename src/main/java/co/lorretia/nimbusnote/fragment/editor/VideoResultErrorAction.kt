/*
 * Sends a RuntimeException to the view's onHandleError, saying that the video intent data was
 * null.
 */
package co.lorretia.nimbusnote.fragment.editor

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter

object VideoResultErrorAction : MvpBasePresenter.ViewAction<EditNoteView> {
    override fun run(view: EditNoteView) {
        view.onHandleError(RuntimeException("Video intent data == null"))
    }
}
