package co.lorretia.nimbusnote.fragment.workspace.manage

import co.lorretia.core.mvp.BasePresenter

/**
 * Loads the current workspace's members and its title, shared email and rights.
 */
abstract class ManageWorkSpacePresenter : BasePresenter<ManageWorkSpaceView>() {

    abstract fun loadPendingMembersList()

    abstract fun loadWorkSpaceInfo()
}
