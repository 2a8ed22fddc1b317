/*
 * A stateless view action that only asks the view to show its processing progress indicator.
 */
package co.lorretia.nimbusnote.fragment.editor

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter.ViewAction

object ImageViewerProgressViewAction: ViewAction<EditNoteView> {
    override fun run(it: EditNoteView) {
        it.showProcessingProgress()
    }
}
