/*
 * Abstract presenter type for the Xiaomi permissions warning panel.
 */
package co.lorretia.nimbusnote.fragment.xiaomi

import co.lorretia.note.fragment.BasePanelPresenter

abstract class XiaomiPermissionsWarningPresenter : BasePanelPresenter<XiaomiPermissionsWarningView>()
