/*
 * Callbacks the startup presenter uses to report errors, loading and success.
 */
package co.lorretia.nimbusnote.fragment.startup

import co.lorretia.core.mvp.BaseView

interface StartupView : BaseView {
    fun onError(errorMessageResId: Int)
    fun showAuthLoadingDialog()
    fun hideAuthLoadingDialog()
    fun onAuthSuccesful()
}
