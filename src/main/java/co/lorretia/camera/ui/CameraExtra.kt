/*
 * Intent extra keys that CameraExtractHelper uses to read card and file results.
 */
package co.lorretia.camera.ui

object CameraExtra {

    const val EXTRA_CARD = "extra_card"
    const val EXTRA_OUTPUT = "files"

}
