/*
 * A stateless view action that passes the view a RuntimeException naming null painter intent data.
 */
package co.lorretia.nimbusnote.fragment.editor

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter.ViewAction

object PaintMissingDataViewAction: ViewAction<EditNoteView> {
    override fun run(it: EditNoteView) {
        it.onHandleError(RuntimeException("Painter intent data == null"))
    }
}
