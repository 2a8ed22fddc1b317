package co.lorretia.nimbusnote.fragment.workspace.invite

import co.lorretia.core.mvp.BasePresenter

/**
 * Loads the current workspace's members and the device's contacts for the invitation screen.
 */
abstract class InviteMembersPresenter : BasePresenter<InviteMembersView>() {

    abstract fun loadMemberList()

    abstract fun loadContactList()
}
