/*
 * A stateless singleton action that tells the editor view its favorite state has changed.
 */
package co.lorretia.nimbusnote.fragment.editor

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter

object FavoriteStateChangedAction : MvpBasePresenter.ViewAction<EditNoteView> {
    override fun run(view: EditNoteView) {
        view.onFavoriteStateChanged()
    }
}
