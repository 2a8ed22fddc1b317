/*
 * Declares the presenter for an image viewer panel. It covers encryption and premium checks,
 * rotation and OCR, and the handling of results from edit, camera, gallery and paint image
 * replacement.
 */
package co.lorretia.nimbusnote.fragment.viewer

import android.content.Intent
import android.net.Uri
import co.lorretia.note.fragment.BasePanelPresenter

abstract class ImageViewerPresenter : BasePanelPresenter<ImageViewerView>() {
    abstract fun isNoteEncrypted(): Boolean

    abstract fun handleEditResult(data: Intent?)

    /**
     * The camera result comes as a nullable Uri, while the other results come as nullable Intents.
     */
    abstract fun handleReplaceCameraResult(uri: Uri?)

    abstract fun handleReplaceGalleryResult(data: Intent?)

    abstract fun handleReplacePaintResult(data: Intent?)

    abstract fun rotatePhoto()

    abstract fun processOcrFromImage()

    abstract fun isPremiumAccount(): Boolean
}
