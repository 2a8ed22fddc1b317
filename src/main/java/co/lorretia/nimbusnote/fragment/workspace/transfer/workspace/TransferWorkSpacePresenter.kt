/*
 * Presenter contract for the workspace transfer screen: load the current workspace's members, then
 * transfer the workspace to a chosen member.
 */
package co.lorretia.nimbusnote.fragment.workspace.transfer.workspace

import co.lorretia.core.mvp.BasePresenter

import com.norneno.nimbussdk.net.response.entities.interfaces.IWorkSpaceMember

abstract class TransferWorkSpacePresenter : BasePresenter<TransferWorkSpaceView>() {
    abstract fun loadWorkSpaceMembers()
    abstract fun makeWorkSpaceTransfer(member: IWorkSpaceMember)
}
