/*
 * Consumes a failure from the camera flow and, through the presenter's attached-view check, passes
 * it to the current view's error handler.
 */
package co.lorretia.nimbusnote.fragment.editor

import android.content.Intent

import io.reactivex.functions.Consumer

class CameraErrorConsumer(private val view: EditNoteView, private val presenter: EditNotePresenterImpl, private val data: Intent) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        presenter.ifViewAttachedWithLockCheck {
            it.onHandleError(e)
        }
    }
}
