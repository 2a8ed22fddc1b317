package co.lorretia.nimbusnote.fragment.challenge.captha

import co.lorretia.core.mvp.BaseView

/**
 * The one-time-code screen: hears whether the typed code was accepted.
 */
interface OtpChallengeView : BaseView {

    fun onConfirm(success: Boolean)
}
