/*
 * Callbacks through which the presenter reports workspace creation results.
 */
package co.lorretia.nimbusnote.fragment.workspace.adding

import co.lorretia.core.mvp.BaseView

interface AddWorkspaceView : BaseView {
    fun onWorkSpaceAdded(workSpaceId: String)

    fun onWorkSpaceAddError()
}
