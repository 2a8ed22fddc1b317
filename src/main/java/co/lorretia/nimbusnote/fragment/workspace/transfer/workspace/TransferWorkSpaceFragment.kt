/*
 * Lets the user pick one workspace member and transfer ownership of the workspace to them. initUI
 * builds the choice adapter and the swipe layout. loadContentData asks the presenter for members
 * only while the list is empty, and onLoadWorkSpaceMembers fills the adapter and hides the
 * spinner. The adapter's selected member decides whether the done item is enabled and is what
 * transferWorkSpace hands to the presenter. After a reported transfer, a snackbar names the
 * workspace and member, and the activity finishes 700 ms later.
 */
package co.lorretia.nimbusnote.fragment.workspace.transfer.workspace

import android.app.Activity
import android.view.View

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import co.lorretia.core.ext.safeLet
import co.lorretia.core.ext.snackbar
import co.lorretia.core.ui.base.fragment.BasePanelFragment
import co.lorretia.core.ui.view.ToolbarLayoutView
import co.lorretia.core.utils.HandlerUtils
import co.lorretia.nimbusnote.adapter.AdapterWorkSpaceMembersWithChoice
import co.lorretia.nimbusnote.fragment._base_presenters.SwipeToRefreshPresenter

import com.bvblogic.nimbusnote.R
import com.norneno.nimbussdk.net.response.entities.interfaces.IWorkSpaceMember

class TransferWorkSpaceFragment : BasePanelFragment<TransferWorkSpaceView, TransferWorkSpacePresenter>()
        , TransferWorkSpaceView, SwipeToRefreshPresenter {

    private var btnDone: View? = null
    private var rvList: RecyclerView? = null
    private var swipeToRefreshLayout: SwipeRefreshLayout? = null

    /**
     * Created once in iniList and reused if initUI runs again. Its selectedItem drives both the
     * done item's state and the transfer target.
     */
    private var adapter: AdapterWorkSpaceMembersWithChoice? = null

    override fun createPresenter(): TransferWorkSpacePresenter = TransferWorkSpacePresenterImpl()

    override fun getLayoutRes() = R.layout.fragment_transfer_workspace

    override fun initUI(rootView: View?) {
        rootView?.let {
            swipeToRefreshLayout = it.findViewById(R.id.swipe_to_refresh_layout)
            rvList = it.findViewById(R.id.rv_list)
        }
        iniList()
        configSwipeToRefresh()
    }

    override fun loadToolbarsData() {
        toolbar1?.apply {
            removeAllViews()
            setNavigation(R.drawable.ic_close_light_24px, ToolbarLayoutView.OnIcoClickListener {
                activity?.onBackPressed()
            })
        }

        toolbar2?.apply {
            removeAllViews()
            setTitle(R.string.transfer_ownership)
            clearMenu()
            setMenu(R.menu.menu_move, ToolbarLayoutView.OnMenuItemClick {
                when (it.itemId) {
                    R.id.action_done_toolbar -> transferWorkSpace()
                }
            })
        }

        // The done item is looked up only after the menu is set. With no selection it is disabled
        // at alpha 0.5, and with a selection it is enabled at full opacity.
        btnDone = toolbar2?.findViewById(R.id.action_done_toolbar)
        btnDone?.apply {
            isEnabled = adapter?.selectedItem != null
            alpha = if (isEnabled) 1.0f else 0.5f
        }
    }

    override fun loadContentData() {
        adapter?.let {
            // Members load only while the adapter is empty, so coming back to a filled list does
            // not reload it. With no adapter, nothing loads.
            if (it.isEmpty) {
                showSwipeRefreshLayout()
                presenter.loadWorkSpaceMembers()
            }
        }
    }

    override fun onLoadWorkSpaceMembersError() {
        hideSwipeRefreshLayout()
    }

    override fun onLoadWorkSpaceMembers(members: List<IWorkSpaceMember>) {
        hideSwipeRefreshLayout()
        adapter?.update(members)
    }

    override fun onTransferWorkSpaceError() {}

    override fun onTransferWorkSpace(member: IWorkSpaceMember, workSpaceTitle: String) {
        snackbar(getString(R.string.workspace_was_successfully_transferred_to, workSpaceTitle, member.userName)).show()
        // The snackbar stays visible for 700 ms before the activity closes.
        HandlerUtils.postDelayed(Runnable {
            activity?.finish()
        }, 700)
    }

    private fun transferWorkSpace() {
        // Does nothing when no member is selected, which is also the case in which the done item
        // is disabled.
        adapter?.selectedItem?.let {
            presenter.makeWorkSpaceTransfer(it)
        }
    }

    private fun iniList() {
        context?.let { context ->
            if (adapter == null) {
                adapter = AdapterWorkSpaceMembersWithChoice(context, object : AdapterWorkSpaceMembersWithChoice.AdapterWorkSpaceMembersListener {
                    override fun onItemSelected(member: IWorkSpaceMember) {
                        // The state is read from the adapter's selectedItem rather than the passed
                        // member, matching the check in loadToolbarsData.
                        btnDone?.apply {
                            isEnabled = adapter?.selectedItem != null
                            alpha = if (isEnabled) 1.0f else 0.5f
                        }
                    }
                })
            }
            // Binds only when both the list and the adapter exist. The lambda assigns
            // this.adapter, the same object as the ignored second argument.
            safeLet(rvList, adapter) { list, _ ->
                list.layoutManager = LinearLayoutManager(context)
                list.adapter = this.adapter
            }
        }
    }

    override fun getSwipeRefreshLayout() = swipeToRefreshLayout

    override fun getSwipeRefreshLayoutTopDpPadding() = 72

    override fun fragment(): Fragment = this

    override fun activity(): Activity? = activity

    override fun hideSwipeRefreshLayout() {
        super<SwipeToRefreshPresenter>.hideSwipeRefreshLayout()
        // After the base hide, pull-to-refresh is switched off 700 ms later, so once a load ends,
        // swiping no longer starts another refresh.
        HandlerUtils.postDelayed(Runnable {
            swipeToRefreshLayout?.isEnabled = false
        }, 700)
    }
}
