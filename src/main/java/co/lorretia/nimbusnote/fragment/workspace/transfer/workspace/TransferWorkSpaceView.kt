/*
 * Callbacks the transfer presenter invokes on the main thread: a success and error pair for
 * loading members, and another for the transfer.
 */
package co.lorretia.nimbusnote.fragment.workspace.transfer.workspace

import co.lorretia.core.mvp.BaseView

import com.norneno.nimbussdk.net.response.entities.interfaces.IWorkSpaceMember

interface TransferWorkSpaceView : BaseView {
    fun onLoadWorkSpaceMembers(members: List<IWorkSpaceMember>)
    fun onLoadWorkSpaceMembersError()
    fun onTransferWorkSpace(member: IWorkSpaceMember, workSpaceTitle: String)
    fun onTransferWorkSpaceError()
}
