/*
 * Callbacks for the delete screen: the current workspace title and notice that removal finished.
 */
package co.lorretia.nimbusnote.fragment.workspace.manage.delete

import co.lorretia.core.mvp.BaseView

interface DeleteWorkSpaceView : BaseView {
    fun onGetCurrentWorkSpaceInfo(title: String)
    fun onWorkSpaceRemoved()
}
