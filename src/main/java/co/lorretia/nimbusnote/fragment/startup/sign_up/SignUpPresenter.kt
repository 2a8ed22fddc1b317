/*
 * Abstract sign-up presenter for a SignUpView; subclasses implement registration plus Facebook or
 * Google Plus authorization from a token.
 */
package co.lorretia.nimbusnote.fragment.startup.sign_up

import co.lorretia.note.fragment.BasePanelPresenter

abstract class SignUpPresenter : BasePanelPresenter<SignUpView>() {
    abstract fun doRegister()
    abstract fun proceedAuthorizeByFacebook(token: String)
    abstract fun proceedAuthorizeByGooglePlus(token: String)
}
