/*
 * Presenter contract for the startup screen, adding the offline-account action.
 */
package co.lorretia.nimbusnote.fragment.startup

import co.lorretia.note.fragment.BasePanelPresenter

abstract class StartupPresenter : BasePanelPresenter<StartupView>() {
    abstract fun loadOfflineAccount()
}
