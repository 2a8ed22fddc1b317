/*
 * Abstract invite presenter bound to PermissionView, implemented by
 * NewMembersPermissionPresenterImpl.
 */
package co.lorretia.nimbusnote.fragment.workspace.permission

import co.lorretia.core.mvp.BasePresenter

import com.norneno.nimbussdk.net.response.entities.interfaces.IMember

abstract class NewMembersPermissionPresenter: BasePresenter<PermissionView>() {

    abstract fun makeInviting(members: List<IMember>)

}
