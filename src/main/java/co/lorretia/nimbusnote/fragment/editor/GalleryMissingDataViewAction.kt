/*
 * A stateless view action that passes the view a RuntimeException whose message names null gallery
 * intent data.
 */
package co.lorretia.nimbusnote.fragment.editor

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter.ViewAction

object GalleryMissingDataViewAction: ViewAction<EditNoteView> {
    override fun run(it: EditNoteView) {
        it.onHandleError(RuntimeException("Gallery intent data == null"))
    }
}
