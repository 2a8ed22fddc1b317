/*
 * Callbacks through which the presenter delivers the current title and the renamed workspace's
 * global id.
 */
package co.lorretia.nimbusnote.fragment.workspace.manage.edit_workspace

import co.lorretia.core.mvp.BaseView

interface EditWorkSpaceTitleView:BaseView{
	fun onLoadWorkSpaceInfo(title: String)
	fun onWorkSpaceEdit(workSpaceId: String)
}
