/*
 * Consumes gallery result strings. Each string is logged through the presenter, then wrapped in a
 * GalleryResultViewAction and handed to ifViewAttachedWithLockCheck. The presenter is public so
 * that action can reach it.
 */
package co.lorretia.nimbusnote.fragment.editor

import android.content.Intent

import co.lorretia.nimbusnote.extensions.log

import io.reactivex.functions.Consumer

class GalleryResultConsumer(
        val presenter: EditNotePresenterImpl,
        private val data: Intent
): Consumer<String> {
    override fun accept(result: String) {
        presenter.log("handleGalleryResult subscribe")
        presenter.ifViewAttachedWithLockCheck(
                GalleryResultViewAction(this, result)
        )
    }
}
