/*
 * Carries a discard-changes failure so the presenter can hand it to the view's error handler.
 */
package co.lorretia.nimbusnote.fragment.editor

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter

class DiscardChangeErrorAction(private val e: Throwable) : MvpBasePresenter.ViewAction<EditNoteView> {
    override fun run(view: EditNoteView) {
        view.onHandleError(e)
    }
}
