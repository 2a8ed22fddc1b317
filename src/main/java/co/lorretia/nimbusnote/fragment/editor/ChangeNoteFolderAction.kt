/*
 * Asks the shared note DAO to change the folder of the view's current note to newParentId; no call
 * is made on the view.
 */
package co.lorretia.nimbusnote.fragment.editor

import co.lorretia.note.fragment.BasePanelPresenter

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter

class ChangeNoteFolderAction(private val newParentId: String) : MvpBasePresenter.ViewAction<EditNoteView> {
    override fun run(view: EditNoteView) {
        BasePanelPresenter.noteObjDao.changeNoteFolderFromEditorI(view.currentNoteId, newParentId)
    }
}
