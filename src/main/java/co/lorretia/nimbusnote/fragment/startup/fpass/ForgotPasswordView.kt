/*
 * Contract the forgot-password presenter drives: it reads email and receives success or error
 * callbacks.
 */
package co.lorretia.nimbusnote.fragment.startup.fpass

import co.lorretia.core.mvp.BaseView

interface ForgotPasswordView : BaseView {
    val email: String?

    fun onUserNotExistErrorReturn()
    fun onAfterSendRemindPasswordSuccesssful()
    fun onError(errorResid: Int)
}
