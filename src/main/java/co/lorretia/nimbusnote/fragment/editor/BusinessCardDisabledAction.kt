/*
 * Calls the view's onDisabledCreateBusinessCard when the presenter runs this action.
 */
package co.lorretia.nimbusnote.fragment.editor

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter

class BusinessCardDisabledAction : MvpBasePresenter.ViewAction<EditNoteView> {
    override fun run(view: EditNoteView) {
        view.onDisabledCreateBusinessCard()
    }
}
