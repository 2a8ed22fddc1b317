/*
 * Declares the two calls its view relies on: deleting the current workspace and fetching that
 * workspace's info.
 */
package co.lorretia.nimbusnote.fragment.workspace.manage.delete

import co.lorretia.core.mvp.BasePresenter

/**
 * Deletes the current workspace.
 */
abstract class DeleteWorkSpacePresenter : BasePresenter<DeleteWorkSpaceView>() {

    abstract fun deleteCurrentWorkSpace()

    abstract fun getCurrentWorkSpaceInfo()
}
