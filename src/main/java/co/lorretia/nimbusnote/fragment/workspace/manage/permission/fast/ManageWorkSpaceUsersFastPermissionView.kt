/*
 * View callbacks for the fast permission screen. The error callbacks and the list-update callback
 * carry the requested Role, so the view knows which role was attempted. onUpdateMembersError gets
 * no member list.
 */
package co.lorretia.nimbusnote.fragment.workspace.manage.permission.fast

import co.lorretia.core.mvp.BaseView

import com.norneno.nimbussdk.net.beans.enums.Role
import com.norneno.nimbussdk.net.response.entities.interfaces.IMember

interface ManageWorkSpaceUsersFastPermissionView: BaseView {

    fun onLoadMembersList(members: List<IMember>)

    fun onLoadMembersListError()

    fun onUpdateMember(member: IMember)

    fun onUpdateMemberError(member: IMember, role: Role)

    fun onUpdateMembers(members: List<IMember>, role: Role)

    fun onUpdateMembersError(role: Role)
}
