/*
 * Applies a gallery image result to the view in a fixed order: hand over the string, run the
 * after-image hook, then hide progress.
 */
package co.lorretia.nimbusnote.fragment.editor

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter.ViewAction

class GalleryResultViewAction(
        val outer: GalleryResultConsumer,
        private val result: String
): ViewAction<EditNoteView> {
    override fun run(it: EditNoteView) {
        it.onImageResultHandled(result)

        it.onAfterImageResultHandled()

        it.hideProccessingProgress()

        // The presenter is reached through the consumer. The flag is inverted before the dialog
        // call, so it has already changed even if showing the dialog fails.
        if (outer.presenter.isNeedToShowSearchFeaturesAfterAddImage) {
            outer.presenter.invertNeedToShowSearchFeaturesAfterAddImage()
            it.showSearchFeaturesDialogAfterAddImage()
        }
    }

}
