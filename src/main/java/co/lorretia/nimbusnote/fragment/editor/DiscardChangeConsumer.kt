/*
 * Unpacks the three strings of a discard result and passes them in order, with the temp-note flag
 * (false when null), to the attached view.
 */
package co.lorretia.nimbusnote.fragment.editor

import io.reactivex.functions.Consumer

class DiscardChangeConsumer(private val presenter: EditNotePresenterImpl) : Consumer<Triple<String, String, String>> {
    override fun accept(q: Triple<String, String, String>) {
        val (first, second, third) = q

        presenter.ifViewAttachedWithLockCheck {
            it.onNoteContentDiscard(first, second, third, presenter.isNoteTemp ?: false)
        }
    }
}
