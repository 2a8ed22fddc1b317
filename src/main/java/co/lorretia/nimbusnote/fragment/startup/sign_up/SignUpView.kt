/*
 * Sign-up view contract: exposes email and password values, reports errors by message id with an
 * optional format argument, toggles the auth loading dialog, and signals success or social-session
 * logout.
 */
package co.lorretia.nimbusnote.fragment.startup.sign_up

import co.lorretia.core.mvp.BaseView

interface  SignUpView : BaseView {
    val email: String
    val password: String

    fun onError(errorMessageResId: Int)
    fun onError(errorMessageResId: Int, formatArg: String)
    fun showAuthLoadingDialog()
    fun hideAuthLoadingDialog()
    fun onAuthSuccessful()
    fun doLogoutFromSocialNetworkSession()
}
