/*
 * Lets the developer settings presenter show the settings list and the wipe and overlay alerts,
 * and fetch logs.
 */
package co.lorretia.note.fragment.settings.dev

import co.lorretia.core.mvp.BaseView
import co.lorretia.note.adapter.settings.SettingListItem

interface DevSettingsView : BaseView {

    fun onListDataLoaded(items: List<SettingListItem>)
    fun showWipeAlert()
    fun getLogs()
    fun showOverlayAlert()

}
