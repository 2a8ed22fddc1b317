/*
 * Sign-in screen contract: nullable email, password and token getters, errors reported by resource
 * id, and loading-dialog control.
 */
package co.lorretia.nimbusnote.fragment.startup.sign_in

import co.lorretia.core.mvp.BaseView

interface SignInView : BaseView {

    fun getEmail(): String?

    fun getPassword(): String?

    fun getToken(): String?

    fun onError(errorResId: Int)

    fun showAuthLoadingDialog()

    fun hideAuthLoadingDialog()

    fun onAuthSuccesful()

    fun doLogoutFromSocialNetworkSession()

}
