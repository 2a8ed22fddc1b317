/*
 * Static readers that pull camera results out of an Intent, each with a fallback when the extra is
 * missing.
 */
package co.lorretia.camera.ui

import android.content.Intent
import android.net.Uri
import co.lorretia.camera.ui.utils.generator.CardResult

class CameraExtractHelper {

    companion object {

        fun handleModeFromCamera(intent: Intent) : Int {
            return intent.getIntExtra("mode", 0)
        }

        fun handleOutputFromPhotoDocModeCamera(intent: Intent): List<Uri> {
            // A missing extra gives an empty list, never null.
            return  intent.getParcelableArrayListExtra<Uri>(CameraExtra.EXTRA_OUTPUT) ?: emptyList()
        }

        fun handleOutputFromPhotoCardModeCamera(intent: Intent): CardResult? {
            // Returns null when the extra is absent or holds any other Serializable type.
            val defaultEx = intent.getSerializableExtra(CameraExtra.EXTRA_CARD)
            return if (defaultEx is CardResult) {
                defaultEx
            } else null
        }
    }

}
