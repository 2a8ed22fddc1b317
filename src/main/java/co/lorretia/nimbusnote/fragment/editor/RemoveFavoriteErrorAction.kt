/*
 * Passes the throwable it holds to the view's shared error handler, onHandleError.
 */
package co.lorretia.nimbusnote.fragment.editor

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter

class RemoveFavoriteErrorAction(private val e: Throwable) : MvpBasePresenter.ViewAction<EditNoteView> {
    override fun run(view: EditNoteView) {
        view.onHandleError(e)
    }
}
