/*
 * Hands three strings to onNoteContentLoaded as title, title hint and content, the same order as
 * the Triple that NoteTextBuilder returns.
 */
package co.lorretia.nimbusnote.fragment.editor

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter

class NoteContentLoadedAction(
        private val first: String,
        private val second: String,
        private val third: String) : MvpBasePresenter.ViewAction<EditNoteView> {
    override fun run(view: EditNoteView) {
        view.onNoteContentLoaded(first, second, third)
    }
}
