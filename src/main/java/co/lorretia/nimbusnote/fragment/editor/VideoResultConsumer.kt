/*
 * Consumes video result strings. Each emission builds a VideoResultViewAction from this consumer
 * and hands it to the presenter's ifViewAttachedWithLockCheck.
 */
package co.lorretia.nimbusnote.fragment.editor

import android.net.Uri

import io.reactivex.functions.Consumer

class VideoResultConsumer(
        val presenter: EditNotePresenterImpl,
        private val cameraOutputUri: Uri
): Consumer<String> {
    override fun accept(it: String) {
        presenter.ifViewAttachedWithLockCheck(
                VideoResultViewAction(this)
        )
    }
}
