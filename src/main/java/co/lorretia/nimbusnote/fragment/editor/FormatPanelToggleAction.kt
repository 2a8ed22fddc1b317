/*
 * Calls the view's onFormatPanelStateChanged when the presenter runs this action.
 */
package co.lorretia.nimbusnote.fragment.editor

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter

class FormatPanelToggleAction : MvpBasePresenter.ViewAction<EditNoteView> {
    override fun run(view: EditNoteView) {
        view.onFormatPanelStateChanged()
    }
}
