/*
 * Abstract presenter for the fast permission screen, bound to
 * ManageWorkSpaceUsersFastPermissionView. It works on IMember rather than IWorkSpaceMember and
 * offers loading and role changes for one or many members.
 */
package co.lorretia.nimbusnote.fragment.workspace.manage.permission.fast

import co.lorretia.core.mvp.BasePresenter

import com.norneno.nimbussdk.net.beans.enums.Role
import com.norneno.nimbussdk.net.response.entities.interfaces.IMember

abstract class ManageWorkSpaceUsersFastPermissionPresenter: BasePresenter<ManageWorkSpaceUsersFastPermissionView>() {

    abstract fun loadMembersList()
    abstract fun updateMember(member: IMember, role: Role)
    abstract fun updateMembers(members: List<IMember>, role: Role)

}
