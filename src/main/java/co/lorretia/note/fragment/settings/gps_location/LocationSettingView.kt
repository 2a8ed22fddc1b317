/*
 * Receives the settings rows after the presenter has built them.
 */
package co.lorretia.note.fragment.settings.gps_location

import co.lorretia.core.mvp.BaseView
import co.lorretia.note.adapter.common.CommonListItem

interface LocationSettingView : BaseView {
    fun onListDataLoaded(items: List<CommonListItem>)
}
