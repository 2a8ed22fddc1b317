/*
 * Passes a Command result to the view's onViewerImageHandled, and only afterwards hides progress.
 * The indicator therefore stays visible while the command is handled.
 */
package co.lorretia.nimbusnote.fragment.editor

import ablack13.bulletor.android.commands.Command

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter.ViewAction

class ImageViewerResultViewAction(
        private val result: Command
): ViewAction<EditNoteView> {
    override fun run(it: EditNoteView) {
        it.onViewerImageHandled(result)
        it.hideProccessingProgress()
    }

}
