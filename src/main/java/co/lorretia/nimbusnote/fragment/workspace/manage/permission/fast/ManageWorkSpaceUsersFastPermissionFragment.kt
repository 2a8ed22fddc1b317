/*
 * Uses WorkSpaceMembersRoleAdapter like the other member screens, but a row tap opens chooseRole
 * with the member's role checked and sends the choice to presenter.updateMember. The change-all
 * button opens chooseRole with no role checked and sends a copy of every row to updateMembers.
 * Success callbacks redraw and set RESULT_OK. Failure callbacks only redraw, and a bulk failure
 * also shows a snackbar.
 */
package co.lorretia.nimbusnote.fragment.workspace.manage.permission.fast

import android.app.Activity
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.lorretia.core.ext.snackbar
import co.lorretia.core.interaction.OnBackStackInteraction
import co.lorretia.core.ui.base.fragment.BasePanelFragment
import co.lorretia.core.ui.view.ToolbarLayoutView
import co.lorretia.nimbusnote.fragment.workspace.manage.permission.WorkSpaceMembersRoleAdapter

import com.bvblogic.nimbusnote.R
import com.norneno.nimbussdk.net.beans.enums.Role
import com.norneno.nimbussdk.net.response.entities.interfaces.IMember

/**
 * Sets members' roles quickly: one member's from its row, or one role for everyone at once.
 * Any change sets RESULT_OK on the host.
 */
class ManageWorkSpaceUsersFastPermissionFragment : BasePanelFragment<ManageWorkSpaceUsersFastPermissionView, ManageWorkSpaceUsersFastPermissionPresenter>(),
        ManageWorkSpaceUsersFastPermissionView, OnBackStackInteraction {

    /**
     * The role picker opens only while the fragment has a context; a tap after detach does
     * nothing.
     */
    private val adapter = WorkSpaceMembersRoleAdapter { member ->
        context?.let { WorkSpaceMembersRoleAdapter.chooseRole(it, member.role) { role -> presenter.updateMember(member, role) } }
    }

    override fun getLayoutRes(): Int = R.layout.fragment_manage_workspace_users_fast_permission

    override fun createPresenter(): ManageWorkSpaceUsersFastPermissionPresenter = ManageWorkSpaceUsersFastPermissionPresenterImpl()

    override fun initUI(rootView: View?) {
        super.initUI(rootView)
        rootView?.findViewById<RecyclerView>(R.id.rv_list)?.let {
            it.layoutManager = LinearLayoutManager(context)
            it.adapter = adapter
        }
        rootView?.findViewById<View>(R.id.tv_change_all)?.setOnClickListener {
            // toList copies the rows, so a reload while the request runs does not change which
            // members the presenter gets.
            context?.let { ctx ->
                WorkSpaceMembersRoleAdapter.chooseRole(ctx, null) { role -> presenter.updateMembers(adapter.items.toList(), role) }
            }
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
            setTitle(R.string.workspace_manage_permissions)
            clearMenu()
        }
    }

    override fun loadContentData() {
        presenter.loadMembersList()
    }

    override fun onResumeFromBackStack() {
        invalidateToolbar()
    }

    override fun onLoadMembersList(members: List<IMember>) {
        adapter.update(members)
    }

    /**
     * A load error leaves the list as it was and shows nothing.
     */
    override fun onLoadMembersListError() {
    }

    override fun onUpdateMember(member: IMember) {
        adapter.notifyDataSetChanged()
        activity?.setResult(Activity.RESULT_OK)
    }

    /**
     * A failed single update redraws the rows, sets no result and shows no message.
     */
    override fun onUpdateMemberError(member: IMember, role: Role) {
        adapter.notifyDataSetChanged()
    }

    override fun onUpdateMembers(members: List<IMember>, role: Role) {
        adapter.notifyDataSetChanged()
        activity?.setResult(Activity.RESULT_OK)
    }

    /**
     * A bulk failure sets no result, so an earlier successful change still leaves RESULT_OK on the
     * host.
     */
    override fun onUpdateMembersError(role: Role) {
        adapter.notifyDataSetChanged()
        snackbar(R.string.workspace_members_role_change_error).show()
    }
}
