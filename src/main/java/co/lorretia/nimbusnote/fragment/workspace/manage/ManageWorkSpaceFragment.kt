/*
 * Shows a workspace's management panel with its title, member counts, shared email and actions to
 * rename, invite, set permissions, transfer ownership or delete. initUI binds the views and then
 * sets up swipe-to-refresh and click listeners; loadContentData asks the presenter for the members
 * list and workspace info, which come back through onMembersListLoaded, onMembersListLoadError and
 * onLoadWorkSpaceInfo. The hasMembers flag written by the members callback gates navigation from
 * the pending-members row. Navigation casts the host activity to OnePanelActivityWithBackStack, so
 * the fragment must be hosted by one.
 */
package co.lorretia.nimbusnote.fragment.workspace.manage

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import co.lorretia.core.interaction.OnBackStackInteraction
import co.lorretia.core.ui.base.fragment.BasePanelFragment
import co.lorretia.core.ui.view.SnackCompat
import co.lorretia.core.utils.HandlerUtils
import co.lorretia.nimbusnote.activities.base.OnePanelActivityWithBackStack
import co.lorretia.nimbusnote.fragment._base_presenters.SwipeToRefreshPresenter
import co.lorretia.nimbusnote.fragment.workspace.manage.delete.DeleteWorkSpaceFragment
import co.lorretia.nimbusnote.fragment.workspace.manage.edit_workspace.EditWorkSpaceTitleFragment
import co.lorretia.nimbusnote.fragment.workspace.manage.permission.ManageWorkSpaceUsersPermissionFragment
import co.lorretia.nimbusnote.fragment.workspace.manage.permission.fast.ManageWorkSpaceUsersFastPermissionFragment
import co.lorretia.nimbusnote.fragment.workspace.transfer.workspace.TransferWorkSpaceFragment
import co.lorretia.note.fragment.OpenFragmentManager

import com.bvblogic.nimbusnote.R
import com.norneno.nimbussdk.net.response.entities.interfaces.IMember
import com.norneno.nimbussdk.net.response.entities.interfaces.IWorkSpaceMember

class ManageWorkSpaceFragment : BasePanelFragment<ManageWorkSpaceView, ManageWorkSpacePresenter>(), ManageWorkSpaceView, OnBackStackInteraction, SwipeToRefreshPresenter {

    var tvTitle: TextView? = null
    var ivEditName: View? = null
    var rlContainerPendingMembers: View? = null
    var tvMembersCount: TextView? = null
    var ivAddMembers: View? = null
    var swipeToRefreshLayout: SwipeRefreshLayout? = null
    var llContainerAdditional: View? = null
    var tvManagePermissions: View? = null
    var tvTransferOwnership: View? = null
    var tvDeleteWorkspace: View? = null
    var tvSharedEmail: TextView? = null
    var llContainerSharedEmail: View? = null
    var llContainerCopySharedEmail: View? = null
    /**
     * Stays false until the first members callback, so taps on the pending-members row before that
     * load do nothing.
     */
    var hasMembers = false

    override fun getSwipeRefreshLayout(): SwipeRefreshLayout? {
        return swipeToRefreshLayout
    }

    override fun fragment(): Fragment {
        return this
    }

    override fun activity(): Activity? {
        return activity
    }

    override fun createPresenter(): ManageWorkSpacePresenter {
        return ManageWorkSpacePresenterImpl()
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_manage_workspace
    }

    override fun initUI(root: View?) {
        super.initUI(root)

        tvTitle = root?.findViewById(R.id.tv_title)
        ivEditName = root?.findViewById(R.id.iv_edit_name)
        rlContainerPendingMembers = root?.findViewById(R.id.rl_container_pending_members)
        tvMembersCount = root?.findViewById(R.id.tv_members_count)
        ivAddMembers = root?.findViewById(R.id.iv_add_members)
        tvSharedEmail = root?.findViewById(R.id.tv_shared_email)
        llContainerAdditional = root?.findViewById(R.id.ll_container_additional)
        llContainerSharedEmail = root?.findViewById(R.id.ll_container_shared_email)
        // The copy control is found by the iv_copy id; its click listener is attached only when
        // workspace info arrives.
        llContainerCopySharedEmail = root?.findViewById(R.id.iv_copy)
        swipeToRefreshLayout = root?.findViewById(R.id.swipe_to_refresh_layout)
        tvManagePermissions = root?.findViewById(R.id.tv_manage_permissions)
        tvTransferOwnership = root?.findViewById(R.id.tv_transfer_ownership)
        tvDeleteWorkspace = root?.findViewById(R.id.tv_delete_workspace)

        // Must follow the lookups above: both calls work on these fields, and any field still null
        // would make its safe calls silently do nothing.
        configSwipeToRefresh()
        setListeners()
    }


    /**
     * Runs when a screen opened from here is popped, so a renamed title, changed permissions or a
     * transfer shows without a manual refresh.
     */
    override fun onResumeFromBackStack() {
        invalidateToolbar()
        invalidateContent()
    }

    override fun loadContentData() {
        // The additional container is made visible only by onMembersListLoaded, so the spinner
        // appears only until the first successful members load; later reloads update quietly.
        if (llContainerAdditional?.visibility == View.GONE) {
            showSwipeRefreshLayout()
        }

        // Both requests go out together, and their results come back through separate callbacks
        // that each update their own views.
        presenter.loadPendingMembersList()
        presenter.loadWorkSpaceInfo()
    }

    override fun loadToolbarsData() {
        iniToolbar()
    }

    private fun iniToolbar() {
        // Views are removed first because this runs on every toolbar invalidation, and re-adding
        // would otherwise stack duplicate navigation icons.
        toolbar1?.removeAllViews()
        toolbar1?.setNavigation(R.drawable.ic_back_arrow) {
            activity?.onBackPressed()
        }

        toolbar2?.removeAllViews()
        toolbar2?.setTitle(R.string.manage_work_space)
        toolbar2?.clearMenu()
    }

    private fun setListeners() {
        ivEditName?.setOnClickListener {
            (activity as OnePanelActivityWithBackStack)
                    .addFragmentToContainer(EditWorkSpaceTitleFragment(), null)
        }

        rlContainerPendingMembers?.setOnClickListener {
            if (hasMembers) {
                (activity as OnePanelActivityWithBackStack)
                        .addFragmentToContainer(ManageWorkSpaceUsersPermissionFragment(), null)
            }
        }

        // Passing this fragment lets the invitation screen's result come back to onActivityResult
        // here under INVITE_MEMBERS_CODE.
        ivAddMembers?.setOnClickListener {
            OpenFragmentManager.openInvitationFragment(this)
        }

        tvManagePermissions?.setOnClickListener {
            (activity as OnePanelActivityWithBackStack)
                    .addFragmentToContainer(ManageWorkSpaceUsersFastPermissionFragment(), null)
        }

        tvTransferOwnership?.setOnClickListener {
            (activity as OnePanelActivityWithBackStack)
                    .addFragmentToContainer(TransferWorkSpaceFragment(), null)
        }

        tvDeleteWorkspace?.setOnClickListener {
            (activity as OnePanelActivityWithBackStack)
                    .addFragmentToContainer(DeleteWorkSpaceFragment(), null)
        }
    }

    /**
     * Builds the member summary; for example 1 active and 3 pending gives member_active with "1",
     * then ", ", then member_pending with "3". With both lists empty, hasMembers becomes false and
     * both the count and the manage-permissions entry are hidden.
     */
    override fun onMembersListLoaded(pendingMembers: List<IMember>, activeMembers: List<IWorkSpaceMember>) {
        hideSwipeRefreshLayout()
        val membersCountStringBuilder = StringBuilder()

        val hasActive = activeMembers.isNotEmpty()
        val hasPending = pendingMembers.isNotEmpty()

        hasMembers = hasActive || hasPending

        if (hasActive) {
            membersCountStringBuilder.append(getString(if (activeMembers.size == 1)
                R.string.member_active
            else
                R.string.members_active, "${activeMembers.size}"))
        }
        if (hasPending) {
            if (hasActive) {
                membersCountStringBuilder.append(", ")
            }
            // The pending part uses one string whatever the count, and is appended only while the
            // fragment is attached to an activity.
            if (isAdded) {
                membersCountStringBuilder.append(getString(R.string.member_pending, "${pendingMembers.size}"))
            }
        }

        tvManagePermissions?.visibility = if (hasMembers) View.VISIBLE else View.GONE
        // The text is set only inside the visible branch, so when hidden the view keeps its old
        // text.
        tvMembersCount?.visibility = if (hasMembers) {
            tvMembersCount?.text = membersCountStringBuilder.toString()
            View.VISIBLE
        } else {
            View.GONE
        }

        // Fades the section in from alpha 0 to 1 over 500 ms on the first load only; once visible,
        // later loads skip this.
        if (llContainerAdditional?.visibility == View.GONE) {
            llContainerAdditional?.visibility = View.VISIBLE
            llContainerAdditional?.alpha = 0f
            llContainerAdditional?.animate()?.alpha(1f)?.setDuration(500)?.start()
        }
    }

    /**
     * Only stops the spinner; the views and hasMembers keep whatever the last successful load set.
     */
    override fun onMembersListLoadError() {
        hideSwipeRefreshLayout()
    }

    override fun onLoadWorkSpaceInfo(title: String, sharedEmail: String, canTransfer: Boolean, canRemove: Boolean) {
        tvTitle?.text = title
        tvTransferOwnership?.visibility = if (canTransfer) View.VISIBLE else View.GONE
        tvDeleteWorkspace?.visibility = if (canRemove) View.VISIBLE else View.GONE

        // An empty shared email hides the row, though its text is still written below.
        llContainerSharedEmail?.visibility = if (sharedEmail.isNotEmpty()) View.VISIBLE else View.GONE
        tvSharedEmail?.text = sharedEmail
        // The listener is replaced on every info load, so it always copies the most recently
        // loaded email.
        llContainerCopySharedEmail?.setOnClickListener {
            // Any exception, such as activity being null when the !! runs, is swallowed, so the
            // copy and the snackbar are silently skipped.
            try {
                val clipboard = activity!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("Shared email", sharedEmail)
                clipboard.setPrimaryClip(clip)
                SnackCompat.getInstance(activity, getString(R.string.text_shared_email_copied_to_clipboard, sharedEmail)).show()
            } catch (ignored: Exception) { }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only an accepted invitation counts: the host activity's result is set to OK so its own
        // caller sees the change, and the content is reloaded.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == OpenFragmentManager.INVITE_MEMBERS_CODE) {
                activity?.setResult(Activity.RESULT_OK)
                invalidateContent()
            }
        }
    }

    override fun getSwipeRefreshLayoutTopDpPadding(): Int {
        return 56
    }

    /**
     * This and the overrides below forward explicitly to SwipeToRefreshPresenter's implementation
     * by naming it in super<...>.
     */
    override fun onSwipeToRefresh() {
        super<SwipeToRefreshPresenter>.onSwipeToRefresh()
    }

    override fun hideSwipeRefreshLayout() {
        super<SwipeToRefreshPresenter>.hideSwipeRefreshLayout()
        // Pull-to-refresh is turned off once the initial load has finished
        HandlerUtils.postDelayed({
            // Because this runs after every hide, the error path included, later reloads come only
            // from returning to this screen or from an accepted invitation.
            swipeToRefreshLayout?.isEnabled = false
        }, 500)
    }

    override fun configSwipeToRefresh() {
        super<SwipeToRefreshPresenter>.configSwipeToRefresh()
    }

    override fun showSwipeRefreshLayout() {
        super<SwipeToRefreshPresenter>.showSwipeRefreshLayout()
    }


}
