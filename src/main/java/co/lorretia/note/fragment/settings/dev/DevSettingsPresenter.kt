/*
 * Builds three one-line developer rows and maps a tap, by the row's id, to the view action that
 * row stands for.
 */
package co.lorretia.note.fragment.settings.dev

import co.lorretia.note.adapter.settings.SettingListItem
import co.lorretia.note.fragment.BasePanelPresenter

import com.bvblogic.nimbusnote.R

/**
 * The developer options (shown only in a develop build): wipe the app's data, share the log,
 * and the log overlay.
 */
class DevSettingsPresenter : BasePanelPresenter<DevSettingsView>() {

    fun loadList() {
        val items = listOf(
                SettingListItem(WIPE, R.string.dev_settings_wipe, SettingListItem.ONE_LINE),
                SettingListItem(LOGS, R.string.dev_settings_logs, SettingListItem.ONE_LINE),
                SettingListItem(OVERLAY, R.string.dev_settings_overlay, SettingListItem.ONE_LINE))
        ifViewAttachedWithLockCheck { it.onListDataLoaded(items) }
    }

    fun onItemClick(item: SettingListItem) {
        ifViewAttachedWithLockCheck {
            // The ids are the constants the rows were built with, so each row picks its own
            // action; any other id is ignored.
            when (item.id) {
                WIPE -> it.showWipeAlert()
                LOGS -> it.getLogs()
                OVERLAY -> it.showOverlayAlert()
            }
        }
    }

    companion object {
        /**
         * These ids link each row built in loadList to its branch in onItemClick, so they must
         * stay distinct.
         */
        const val WIPE = 1
        const val LOGS = 2
        const val OVERLAY = 3
    }
}
