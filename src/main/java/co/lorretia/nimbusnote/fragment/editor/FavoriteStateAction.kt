/*
 * Calls the view's onFavoriteStateChanged when the presenter runs this action.
 */
package co.lorretia.nimbusnote.fragment.editor

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter

class FavoriteStateAction : MvpBasePresenter.ViewAction<EditNoteView> {
    override fun run(view: EditNoteView) {
        view.onFavoriteStateChanged()
    }
}
