/*
 * Handles the saved path of a camera image: the attached view shows the result, runs its
 * after-image step and hides the progress indicator. When the presenter flag is set, it is
 * inverted before the search-features dialog is shown.
 */
package co.lorretia.nimbusnote.fragment.editor

import android.content.Intent

import io.reactivex.functions.Consumer

class CameraImageResultConsumer(private val view: EditNoteView, private val presenter: EditNotePresenterImpl, private val data: Intent) : Consumer<String> {
    override fun accept(result: String) {
        presenter.ifViewAttachedWithLockCheck {
            it.onImageResultHandled(result)
            it.onAfterImageResultHandled()
            it.hideProccessingProgress()

            if (presenter.isNeedToShowSearchFeaturesAfterAddImage) {
                presenter.invertNeedToShowSearchFeaturesAfterAddImage()
                it.showSearchFeaturesDialogAfterAddImage()
            }
        }
    }
}
