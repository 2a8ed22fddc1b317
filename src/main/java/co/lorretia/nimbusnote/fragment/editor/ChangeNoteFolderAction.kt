package co.lorretia.nimbusnote.fragment.editor

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter

/**
 * Moves the view's current note into newParentId; the view only supplies the note id.
 */
class ChangeNoteFolderAction(private val newParentId: String) : MvpBasePresenter.ViewAction<EditNoteView> {
    override fun run(view: EditNoteView) {
        EditNotePresenterImpl.noteObjDao.changeNoteFolderFromEditorI(view.currentNoteId, newParentId)
    }
}
