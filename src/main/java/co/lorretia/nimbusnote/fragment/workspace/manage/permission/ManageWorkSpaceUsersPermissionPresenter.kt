/*
 * Declares the abstract presenter for managing workspace members' permissions, bound to
 * ManageWorkSpaceUsersPermissionView through BasePresenter. Subclasses supply loading, role
 * changes, removal and re-invitation, each for one member or a list.
 */
package co.lorretia.nimbusnote.fragment.workspace.manage.permission

import co.lorretia.core.mvp.BasePresenter

import com.norneno.nimbussdk.net.beans.enums.Role
import com.norneno.nimbussdk.net.response.entities.interfaces.IWorkSpaceMember

abstract class ManageWorkSpaceUsersPermissionPresenter: BasePresenter<ManageWorkSpaceUsersPermissionView>() {

    abstract fun loadWorkSpaceMembers()

    abstract fun updateMember(member: IWorkSpaceMember, role: Role)

    abstract fun updateMembers(member: List<IWorkSpaceMember>, role: Role)

    abstract fun removeMember(member: IWorkSpaceMember)

    abstract fun removeMembers(member: List<IWorkSpaceMember>)

    /**
     * Unlike load, update and remove, re-invitation has no matching callback in
     * ManageWorkSpaceUsersPermissionView.
     */
    abstract fun makeReInvation(member: IWorkSpaceMember)

    abstract fun makeReInvations(member: List<IWorkSpaceMember>)

}
