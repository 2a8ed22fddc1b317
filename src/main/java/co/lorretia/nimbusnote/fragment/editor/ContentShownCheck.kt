/*
 * Applies only to shared notes: if the loaded content is non-empty, it marks the note as changed
 * through the builder's presenter. For private notes, or when the content is empty, it does
 * nothing.
 */
package co.lorretia.nimbusnote.fragment.editor

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter

class ContentShownCheck(
        private val builder: NoteTextBuilder,
        private val content:String) : MvpBasePresenter.ViewAction<EditNoteView> {
    override fun run(view: EditNoteView) {
        // в общих заметках непустой контент помечает заметку измененной
        if (view.isShared) {
            if (content.isNotEmpty()) {
                builder.presenter.onNoteChanged()
            }
        }
    }
}
