/*
 * Clears the presenter's isNoteContentChanged flag before calling onAfterNoteSaveCallback, so the
 * callback already sees the note as unchanged.
 */
package co.lorretia.nimbusnote.fragment.editor

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter

class SaveContentViewAction(private val owner: SaveContentAction) : MvpBasePresenter.ViewAction<EditNoteView> {
    override fun run(view: EditNoteView) {
        owner.presenter.isNoteContentChanged = false
        view.onAfterNoteSaveCallback()
    }
}
