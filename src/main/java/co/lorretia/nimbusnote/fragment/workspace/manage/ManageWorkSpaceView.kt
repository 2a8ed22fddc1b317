/*
 * Callbacks the management presenter delivers on the main thread: pending and active member lists,
 * a load failure, and the workspace title, shared email and permission flags.
 */
package co.lorretia.nimbusnote.fragment.workspace.manage

import co.lorretia.core.mvp.BaseView

import com.norneno.nimbussdk.net.response.entities.interfaces.IMember
import com.norneno.nimbussdk.net.response.entities.interfaces.IWorkSpaceMember

interface ManageWorkSpaceView : BaseView {
    fun onMembersListLoaded(pendingMembers: List<IMember>, activeMembers: List<IWorkSpaceMember>)
    fun onMembersListLoadError()
    fun onLoadWorkSpaceInfo(title: String, sharedEmail: String, canTransfer: Boolean, canRemove: Boolean)
}
