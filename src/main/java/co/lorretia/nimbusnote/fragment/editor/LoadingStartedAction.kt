/*
 * Calls the view's onStartLoadingNote when the presenter runs this action.
 */
package co.lorretia.nimbusnote.fragment.editor

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter

class LoadingStartedAction : MvpBasePresenter.ViewAction<EditNoteView> {
    override fun run(view: EditNoteView) {
        view.onStartLoadingNote()
    }
}
