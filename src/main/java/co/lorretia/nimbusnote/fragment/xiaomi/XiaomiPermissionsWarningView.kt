/*
 * View contract for the Xiaomi warning panel; adds no methods.
 */
package co.lorretia.nimbusnote.fragment.xiaomi

import co.lorretia.core.mvp.BaseView

interface XiaomiPermissionsWarningView : BaseView
