/*
 * Callbacks through which the invite-members presenter delivers loaded workspace members,
 * contacts, or a member-load failure.
 */
package co.lorretia.nimbusnote.fragment.workspace.invite

import co.lorretia.core.mvp.BaseView
import com.norneno.nimbussdk.net.response.entities.interfaces.IMember

interface InviteMembersView : BaseView {
    fun onMembersListLoaded(invitedMembers: List<IMember>, membersToInvite: List<IMember>)
    fun onMembersListLoadError()
    fun onContactListLoaded(members: List<IMember>)
}
