/*
 * Receives the members to invite as a serialized list in the arguments, shows them in
 * WorkSpaceMembersRoleAdapter and edits roles on the member objects themselves. sendInvites passes
 * a copy of the rows to presenter.makeInviting and blocks further sends until onMakeInviting
 * answers. Each answer adds its invited members to a running list. The result intent carries that
 * whole list plus the latest failures, and those failures become the new rows for a retry.
 */
package co.lorretia.nimbusnote.fragment.workspace.permission

import android.app.Activity
import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.lorretia.core.ext.snackbar
import co.lorretia.core.ui.base.fragment.BasePanelFragment
import co.lorretia.core.ui.view.ToolbarLayoutView
import co.lorretia.nimbusnote.fragment.workspace.manage.permission.WorkSpaceMembersRoleAdapter

import com.bvblogic.nimbusnote.R
import com.norneno.nimbussdk.net.response.entities.interfaces.IMember

/**
 * The roles of the members about to be invited to the current workspace: each member's from its
 * row, or one role for all; then the invitations are sent. When all are sent the host finishes
 * with RESULT_OK; when some fail it reports RESULT_PARTICLE_OK and keeps the failed ones on
 * screen. Both results carry the invited and the not invited members.
 */
class NewMembersPermissionFragment : BasePanelFragment<PermissionView, NewMembersPermissionPresenter>(), PermissionView {

    private var btnInvite: View? = null
    /**
     * Stops a second makeInviting while one is running; only onMakeInviting clears it.
     */
    private var isInvitingBlocked = false
    /**
     * Grows across retries. If a first send invites A but fails B, and a retry invites B, the
     * final RESULT_OK carries both A and B.
     */
    private val allInvitedMembers = ArrayList<IMember>()

    private val adapter = WorkSpaceMembersRoleAdapter { member ->
        context?.let { WorkSpaceMembersRoleAdapter.chooseRole(it, member.role) { role -> setRole(listOf(member), role) } }
    }

    override fun getLayoutRes(): Int = R.layout.fragment_new_members_permission

    override fun createPresenter(): NewMembersPermissionPresenter = NewMembersPermissionPresenterImpl()

    /**
     * The unchecked cast reads MEMBERS_ARG as ArrayList<IMember>; a missing or differently typed
     * extra leaves the list empty.
     */
    @Suppress("UNCHECKED_CAST")
    override fun initUI(rootView: View?) {
        super.initUI(rootView)
        rootView?.findViewById<RecyclerView>(R.id.rv_list)?.let {
            it.layoutManager = LinearLayoutManager(context)
            it.adapter = adapter
        }
        rootView?.findViewById<View>(R.id.tv_change_all)?.setOnClickListener {
            context?.let { ctx -> WorkSpaceMembersRoleAdapter.chooseRole(ctx, null) { role -> setRole(adapter.items, role) } }
        }
        btnInvite = rootView?.findViewById(R.id.btn_invite)
        btnInvite?.setOnClickListener { sendInvites() }
        (arguments?.getSerializable(PermissionView.MEMBERS_ARG) as? ArrayList<IMember>)?.let { adapter.update(it) }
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
            setTitle(R.string.invite_members)
            clearMenu()
        }
    }

    /**
     * Sets the role on the member objects in place, so the objects that sendInvites later sends
     * carry the chosen roles. Nothing goes to the presenter here.
     */
    private fun setRole(members: List<IMember>, role: com.norneno.nimbussdk.net.beans.enums.Role) {
        members.forEach { it.role = role }
        adapter.notifyDataSetChanged()
    }

    private fun sendInvites() {
        // An empty list sends nothing, for example when no members came in the arguments.
        if (isInvitingBlocked || adapter.items.isEmpty()) return
        isInvitingBlocked = true
        btnInvite?.isEnabled = false
        // Sends a copy, so rows replaced by onMakeInviting do not change the list the presenter is
        // working on.
        presenter.makeInviting(adapter.items.toList())
    }

    override fun onMakeInviting(invitedMembers: ArrayList<IMember>, nonInvitedMembers: ArrayList<IMember>) {
        isInvitingBlocked = false
        btnInvite?.isEnabled = true
        allInvitedMembers.addAll(invitedMembers)
        // The invited extra is a fresh copy of the running list, so later retries do not alter the
        // intent already set as the result.
        val data = Intent()
                .putExtra(PermissionView.INVITED_MEMBERS_ARG, ArrayList(allInvitedMembers))
                .putExtra(PermissionView.NON_INVITED_MEMBERS_ARG, nonInvitedMembers)
        // With no failures the host finishes with RESULT_OK. Otherwise the screen stays, the
        // failures replace the rows and RESULT_PARTICLE_OK is set, so backing out still reports
        // the partial result.
        if (nonInvitedMembers.isEmpty()) {
            activity?.setResult(RESULT_OK, data)
            activity?.finish()
        } else {
            activity?.setResult(RESULT_PARTICLE_OK, data)
            adapter.update(nonInvitedMembers)
            snackbar(R.string.workspace_invites_not_all_sent).show()
        }
    }

    companion object {
        /** Every invitation was sent. */
        const val RESULT_OK = Activity.RESULT_OK

        /** Some invitations were sent and some were not. */
        const val RESULT_PARTICLE_OK = Activity.RESULT_FIRST_USER

        /**
         * Callers put the members to invite on the start intent with this, and initUI reads them
         * back under the same key.
         */
        @JvmStatic
        fun addExtrasForBaseIntent(intent: Intent, members: ArrayList<IMember>) {
            intent.putExtra(PermissionView.MEMBERS_ARG, members)
        }
    }
}
