/*
 * View callbacks reporting a sync state and regained workspace access.
 */
package co.lorretia.nimbusnote.fragment.workspace.stub

import co.lorretia.core.mvp.BaseView

interface AccessSuspendedView : BaseView {

    fun onSync(enabled: Boolean)

    fun onAccessGranted()
}
