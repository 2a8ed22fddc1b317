/*
 * Callbacks through which a presenter reports member results to the screen: a loaded list or a
 * load failure, and members that were updated or removed, singly or as lists.
 */
package co.lorretia.nimbusnote.fragment.workspace.manage.permission

import co.lorretia.core.mvp.BaseView

import com.norneno.nimbussdk.net.response.entities.interfaces.IWorkSpaceMember

interface ManageWorkSpaceUsersPermissionView: BaseView {

    fun onLoadWorkSpaceMembers(member: List<IWorkSpaceMember>)

    fun onLoadWorkSpaceMembersError()

    fun onUpdateMember(member: IWorkSpaceMember)

    fun onUpdateMembers(members: List<IWorkSpaceMember>)

    fun onRemoveMember(member: IWorkSpaceMember)

    fun onRemoveMembers(members: List<IWorkSpaceMember>)
}
