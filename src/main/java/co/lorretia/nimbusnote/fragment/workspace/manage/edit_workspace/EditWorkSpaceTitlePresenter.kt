/*
 * Presenter contract for loading the current workspace's title and renaming it, answering through
 * EditWorkSpaceTitleView.
 */
package co.lorretia.nimbusnote.fragment.workspace.manage.edit_workspace

import co.lorretia.core.mvp.BasePresenter

abstract class EditWorkSpaceTitlePresenter: BasePresenter<EditWorkSpaceTitleView>(){
	abstract fun editWorkSpaceTitle(title: String)
	abstract fun loadWorkSpaceInfo()
}
