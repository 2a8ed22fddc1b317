package co.lorretia.nimbusnote.fragment.startup.sign_in

import co.lorretia.note.fragment.BasePanelPresenter

/**
 * Authorization flows for SignInView.
 */
abstract class SignInPresenter : BasePanelPresenter<SignInView>() {

    /**
     * Uses the email, password and token read from the view.
     */
    abstract fun doAuthorize()

    abstract fun proceedAuthorizeByFacebook(token: String)

    abstract fun proceedAuthorizeByGooglePlus(token: String)

    /**
     * Goes back to the offline account this device already holds.
     */
    abstract fun loadOfflineAccount()
}
