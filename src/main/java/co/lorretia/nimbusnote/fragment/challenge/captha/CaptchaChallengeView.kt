package co.lorretia.nimbusnote.fragment.challenge.captha

import android.graphics.Bitmap

import co.lorretia.core.mvp.BaseView

/**
 * The captcha screen: shows the image to read and hears whether the typed text was accepted.
 */
interface CaptchaChallengeView : BaseView {

    fun onConfirm(success: Boolean)

    fun onImageLoaded(image: Bitmap, state: String)
}
