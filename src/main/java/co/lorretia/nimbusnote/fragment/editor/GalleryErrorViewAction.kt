/*
 * Holds a Throwable given at construction and forwards it unchanged to the view's onHandleError
 * when run.
 */
package co.lorretia.nimbusnote.fragment.editor

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter.ViewAction

class GalleryErrorViewAction(
        private val e: Throwable
): ViewAction<EditNoteView> {
    override fun run(it: EditNoteView) {
        it.onHandleError(e)
    }
}
