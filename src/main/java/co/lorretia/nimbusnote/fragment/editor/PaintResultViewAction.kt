/*
 * Applies a painter image path to the view: it hands over the string, runs the after-image hook,
 * then hides progress. It checks no presenter flag.
 */
package co.lorretia.nimbusnote.fragment.editor

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter.ViewAction

class PaintResultViewAction(
        private val result: String
): ViewAction<EditNoteView> {
    override fun run(it: EditNoteView) {
        it.onImageResultHandled(result)
        it.onAfterImageResultHandled()
        it.hideProccessingProgress()
    }

}
