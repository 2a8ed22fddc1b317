/*
 * Declares the view callback that receives members split into invited and non-invited lists, plus
 * argument keys for those lists.
 */
package co.lorretia.nimbusnote.fragment.workspace.permission

import co.lorretia.core.mvp.BaseView

import com.norneno.nimbussdk.net.response.entities.interfaces.IMember

interface PermissionView : BaseView {
    fun onMakeInviting(invitedMembers: ArrayList<IMember>, nonInvitedMembers: ArrayList<IMember>)

    companion object {
        const val MEMBERS_ARG = "members"

        const val INVITED_MEMBERS_ARG = "invited_members"

        const val NON_INVITED_MEMBERS_ARG = "non_invited_members"
    }
}
