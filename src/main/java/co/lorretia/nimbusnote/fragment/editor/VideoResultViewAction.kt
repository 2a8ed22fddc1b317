/*
 * Finishes a video attach by calling the presenter's onNoteChanged first. It then tells the view
 * the attach was handled and hides progress.
 */
package co.lorretia.nimbusnote.fragment.editor

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter.ViewAction

class VideoResultViewAction(
        val outer: VideoResultConsumer
): ViewAction<EditNoteView> {
    override fun run(it: EditNoteView) {
        outer.presenter.onNoteChanged()
        it.onVideoAttachHandled()
        it.hideProccessingProgress()
    }

}
