/*
 * Defines the image viewer's view contract. It holds the argument key names, a preview or edit
 * mode, callbacks for OCR progress and outcomes, and callbacks for image replace, edit and rotate
 * results.
 */
package co.lorretia.nimbusnote.fragment.viewer

import co.lorretia.core.mvp.BaseView
import java.io.Serializable

interface ImageViewerView : BaseView {

    /**
     * Implements Serializable so a mode value can go through Java serialization.
     */
    enum class MODE : Serializable { PREVIEW, EDIT }

    companion object {
        const val CURRENT_NOTE_ID_ARG = "current_note_id_arg"
        const val CURRENT_MODE_NAME_ARG = "current_mode_name_arg"
        const val CURRENT_IMAGE_PATH_ARG = "current_image_path_arg"
        const val CURRENT_ALL_IMAGES_LIST_ARG = "current_all_images_list_arg"
        const val CURRENT_OCR_ORIGINAL_IMAGE_LOCAL_PATHS_ARG = "current_ocr_original_image_local_paths_arg"
        const val COMMANDS = "commands"
    }


    fun showOcrProgressView(textResId: Int)

    fun onOcrFinished(text: String)

    fun onOcrTextNotFound()

    fun onOcrFailed()

    fun onOcrAttachmentNotUploaded()

    /**
     * Each of these three image callbacks receives both the previous image string and the
     * resulting one.
     */
    fun onImageReplaced(oldImage: String, newImage: String)

    fun onImageEdited(oldImage: String, newImage: String)

    fun onImageRotated(oldImage: String, newImage: String)

    fun getNoteId(): String

    fun getCurrImagePath(): String

    /**
     * The nullable return allows for there being no OCR original path map.
     */
    fun getOcrImageLocalPaths(): Map<String, String>?
}
