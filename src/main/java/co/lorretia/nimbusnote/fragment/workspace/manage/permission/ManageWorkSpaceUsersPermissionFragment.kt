/*
 * Binds a WorkSpaceMembersRoleAdapter to the member list, loads members through the presenter and
 * builds a per-member action dialog. The dialog's item indexes map back to actions. The first
 * Role.values().size items are roles, then an optional resend item, then remove. Presenter
 * callbacks for updates and removals redraw the list and set RESULT_OK through onMembersChanged.
 */
package co.lorretia.nimbusnote.fragment.workspace.manage.permission

import android.app.Activity
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.lorretia.core.interaction.OnBackStackInteraction
import co.lorretia.core.ui.base.fragment.BasePanelFragment
import co.lorretia.core.ui.dialog.BaseDialogCompat
import co.lorretia.core.ui.view.ToolbarLayoutView

import com.bvblogic.nimbusnote.R
import com.norneno.nimbussdk.net.beans.enums.Role
import com.norneno.nimbussdk.net.response.entities.interfaces.IMember
import com.norneno.nimbussdk.net.response.entities.interfaces.IWorkSpaceMember

/**
 * The current workspace's members and pending invites. A tap on one offers its roles, resending
 * the invite (pending invites only) and removing it. Any change sets RESULT_OK on the host.
 */
class ManageWorkSpaceUsersPermissionFragment : BasePanelFragment<ManageWorkSpaceUsersPermissionView, ManageWorkSpaceUsersPermissionPresenter>(),
        ManageWorkSpaceUsersPermissionView, OnBackStackInteraction {

    /**
     * The adapter hands back an IMember. The cast holds because, in this fragment, the adapter is
     * filled only by onLoadWorkSpaceMembers with IWorkSpaceMember values.
     */
    private val adapter = WorkSpaceMembersRoleAdapter { showMemberActions(it as IWorkSpaceMember) }

    override fun getLayoutRes(): Int = R.layout.fragment_manage_workspace_users_permission

    override fun createPresenter(): ManageWorkSpaceUsersPermissionPresenter = ManageWorkSpaceUsersPermissionPresenterImpl()

    override fun initUI(rootView: View?) {
        super.initUI(rootView)
        rootView?.findViewById<RecyclerView>(R.id.rv_list)?.let {
            it.layoutManager = LinearLayoutManager(context)
            it.adapter = adapter
        }
    }

    override fun loadToolbarsData() {
        toolbar1?.apply {
            removeAllViews()
            setNavigation(R.drawable.ic_back_arrow, ToolbarLayoutView.OnIcoClickListener {
                activity?.onBackPressed()
            })
        }
        toolbar2?.apply {
            removeAllViews()
            setTitle(R.string.workspace_members)
            clearMenu()
        }
    }

    override fun loadContentData() {
        presenter.loadWorkSpaceMembers()
    }

    override fun onResumeFromBackStack() {
        invalidateToolbar()
    }

    private fun showMemberActions(member: IWorkSpaceMember) {
        val ctx = context ?: return
        val roles = Role.values()
        // Titles come from roleTitle in Role's declaration order, so an item index below
        // roles.size equals that role's ordinal.
        val items = roles.map { WorkSpaceMembersRoleAdapter.roleTitle(ctx, it) }.toMutableList()
        // With, say, three roles, a pending invite gets roles at 0–2, resend at 3 and remove at 4;
        // an accepted member gets roles at 0–2 and remove at 3.
        if (member.isPendingInvite) items.add(getString(R.string.workspace_member_resend_invite))
        items.add(getString(R.string.workspace_member_remove))
        BaseDialogCompat.getIntance(ctx)
                .title(member.userName)
                .items(items)
                .itemsCallback { _, _, which, _ ->
                    when {
                        which < roles.size -> presenter.updateMember(member, roles[which])
                        // For an accepted member, index roles.size is the remove item, so the
                        // pending check must come before treating that index as resend.
                        member.isPendingInvite && which == roles.size -> presenter.makeReInvation(member)
                        else -> presenter.removeMember(member)
                    }
                }
                .show()
    }

    override fun onLoadWorkSpaceMembers(member: List<IWorkSpaceMember>) {
        adapter.update(member)
    }

    /**
     * A load error leaves the list as it was and shows nothing.
     */
    override fun onLoadWorkSpaceMembersError() {
    }

    override fun onUpdateMember(member: IWorkSpaceMember) {
        // Only redraws the rows and sets the result; the adapter's list is not replaced.
        onMembersChanged()
    }

    override fun onUpdateMembers(members: List<IWorkSpaceMember>) {
        onMembersChanged()
    }

    override fun onRemoveMember(member: IWorkSpaceMember) {
        // Wrapped in a list because the adapter removes by list. Removal matches members by
        // equals.
        adapter.remove(listOf<IMember>(member))
        onMembersChanged()
    }

    override fun onRemoveMembers(members: List<IWorkSpaceMember>) {
        adapter.remove(members)
        onMembersChanged()
    }

    private fun onMembersChanged() {
        adapter.notifyDataSetChanged()
        // RESULT_OK is set on every change, but the activity is not finished; the result reaches
        // the caller whenever the host closes.
        activity?.setResult(Activity.RESULT_OK)
    }
}
