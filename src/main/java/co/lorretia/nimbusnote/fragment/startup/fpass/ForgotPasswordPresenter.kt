package co.lorretia.nimbusnote.fragment.startup.fpass

import co.lorretia.note.fragment.BasePanelPresenter

/**
 * Asks the service to send password-reset instructions to the address typed on the view.
 */
abstract class ForgotPasswordPresenter : BasePanelPresenter<ForgotPasswordView>() {
    abstract fun doRestorePassword()
}
