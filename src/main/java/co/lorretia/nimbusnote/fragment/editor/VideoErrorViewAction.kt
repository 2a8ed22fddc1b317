/*
 * Holds a Throwable given at construction and forwards it to the view's onHandleError.
 */
package co.lorretia.nimbusnote.fragment.editor

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter.ViewAction

class VideoErrorViewAction(private val e: Throwable): ViewAction<EditNoteView> {
    override fun run(it: EditNoteView) {
        it.onHandleError(e)
    }

}
