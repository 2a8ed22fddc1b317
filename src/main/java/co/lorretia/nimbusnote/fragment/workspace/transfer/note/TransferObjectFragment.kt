/*
 * Lets the user pick a target workspace and asks the presenter to copy or move one object there,
 * then returns the result to the host activity. The object id, mode and type come from the
 * fragment arguments, and without an id the fragment backs out during creation. initUI binds the
 * list adapter, and loadContentData asks the presenter for workspaces, which arrive in
 * onLoadWorkSpaces. Each workspace choice recomputes the mode, rebuilds the toolbar menu and
 * toggles the done button. The done action calls transferNote, which shows a wait dialog and
 * ignores further taps until onTransferSuccess or onTransferError runs.
 */
package co.lorretia.nimbusnote.fragment.workspace.transfer.note

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.MenuItem
import android.view.View

import co.lorretia.core.ext.safeLet
import co.lorretia.core.interaction.OnBackStackInteraction
import co.lorretia.core.ui.base.fragment.BasePanelFragment
import co.lorretia.core.ui.view.ToolbarLayoutView
import co.lorretia.core.utils.StringUtils
import co.lorretia.core.utils.ThemeUtils
import co.lorretia.nimbusnote.adapter.AdapterWorkSpacesWithChoice
import co.lorretia.nimbusnote.db.table.IWorkSpace
import co.lorretia.note.db.dao.DaoProvider

import com.afollestad.materialdialogs.MaterialDialog
import com.bvblogic.nimbusnote.R
import com.norneno.nimbussdk.net.beans.enums.TransferMode
import com.norneno.nimbussdk.net.beans.enums.TransferType

class TransferObjectFragment : BasePanelFragment<TransferObjectView, TransferObjectPresenter>(), TransferObjectView, OnBackStackInteraction {

    companion object {
        const val ARG_ID = "arg_id"
        const val ARG_MODE = "arg_mode"
        const val ARG_TYPE = "arg_type"

        /**
         * Uses the same keys that extrasFromIntent reads back; mode and type are enums stored as
         * Serializable extras.
         */
        fun addExtrasToBaseIntent(intent: Intent, globalId: String, mode: TransferMode, type: TransferType) {
            intent.putExtra(ARG_ID, globalId)
            intent.putExtra(ARG_MODE, mode)
            intent.putExtra(ARG_TYPE, type)
        }
    }

    internal var adapter: AdapterWorkSpacesWithChoice? = null
    private var rvList: RecyclerView? = null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null

    internal var mode: TransferMode? = null

    private var objectId: String? = null

    private var type: TransferType? = null

    private var progressDialog: MaterialDialog? = null

    /**
     * Set when a transfer starts so that repeated taps on done are ignored; both presenter
     * callbacks clear it.
     */
    private var isTransferBlocked: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With a missing or empty object id there is nothing to transfer, so the host is sent back
        // at once.
        if(!extrasFromIntent()){
            activity?.onBackPressed()
        }
    }

    /**
     * Returns true only when the object id is non-empty; mode and type may still be null at this
     * point.
     */
    private fun extrasFromIntent(): Boolean {
        arguments?.let {
            objectId = it.getString(ARG_ID)
            mode = it.getSerializable(ARG_MODE) as TransferMode?
            type = it.getSerializable(ARG_TYPE) as TransferType?
        }
        return StringUtils.isNotEmpty(objectId)
    }

    override fun getLayoutRes(): Int = R.layout.fragment_transfer_note

    override fun createPresenter(): TransferObjectPresenter = TransferObjectPresenterImpl()

    override fun initUI(rootView: View?) {
        rootView?.let {
            swipeRefreshLayout = it.findViewById(R.id.swipe_to_refresh_layout)
            rvList = it.findViewById(R.id.rv_list)
        }
        iniList()
        configSwipeRefreshLayout()
    }

    override fun loadToolbarsData() {
        toolbar1?.let {
            it.removeAllViews()
            it.setNavigation(co.lorretia.core.R.drawable.ic_close_light_24px, object : ToolbarLayoutView.OnIcoClickListener {
                override fun onClick() {
                    this@TransferObjectFragment.activity?.onBackPressed()
                }
            })
        }
        toolbar2?.let {
            it.removeAllViews()
            it.setTitle(com.selvotro.cropper.R.string.select_workspace)
        }
        // The menu is set first because updateDoneBtn looks up the done view inside toolbar2.
        invalidateMenu()
        updateDoneBtn()
    }

    internal fun invalidateMenu() {
        toolbar2?.clearMenu()
        toolbar2?.let {
            // A null mode throws here, so mode must come from the arguments or from a workspace
            // choice before the toolbars load.
            val i = when (mode) {
                TransferMode.COPY -> R.menu.menu_copy
                TransferMode.MOVE -> R.menu.menu_move
                else -> throw RuntimeException("Can't find mode")
            }
            it.setMenu(i, object : ToolbarLayoutView.OnMenuItemClick {
                override fun onMenuItemClick(it: MenuItem) {
                    if(it.itemId == R.id.action_done_toolbar){
                        this@TransferObjectFragment.transferNote()
                    }
                }
            })
        }
    }

    internal fun updateDoneBtn(){
        val doneButton: View? = toolbar2.findViewById(R.id.action_done_toolbar)
        doneButton?.let {
            // Starts false, so with no selected workspace the button stays disabled and is drawn
            // at half opacity.
            var isEnabled = false
            val currentWorkSpaceID = DaoProvider.getWorkSpaceDao().current.globalId
            // the selected workspace must differ from the current one
            adapter?.selectedItem?.let {
                isEnabled = it.globalId != currentWorkSpaceID
            }
            it.isEnabled = isEnabled
            it.alpha = if(it.isEnabled) 1F else 0.5F
        }
    }

    override fun loadContentData() {
        adapter?.let {
            // Fetches only while the adapter is empty, so showing the fragment again with a filled
            // list does not reload it.
            if (it.isEmpty()) {
                showLoadSwipeRefreshLayout()
                presenter.loadWorkSpaces()
            }
        }
    }

    override fun onLoadWorkSpaces(currentWorkSpaceID: String?, list: List<IWorkSpace>) {
        hideLoadSwipeRefreshLayout()
        adapter?.let {
            // The adapter receives the current workspace id together with the list, for use when
            // showing the choices.
            it.update(currentWorkSpaceID, list)
        }
    }

    override fun onLoadWorkSpacesError() {
        hideLoadSwipeRefreshLayout()
    }

    override fun onTransferSuccess(newWorkSpaceID: String, newObjectID: String) {
        hideProcessingDialog()
        isTransferBlocked = false
        // Returns the new ids plus the mode and type; the mode may differ from the one passed in,
        // because choosing a workspace can change it.
        val i = Intent()
        i.putExtra(ARG_ID, newObjectID)
        i.putExtra("workspace_id", newWorkSpaceID)
        i.putExtra(ARG_MODE, mode)
        i.putExtra(ARG_TYPE, type)
        activity?.setResult(Activity.RESULT_OK, i)
        activity?.finish()
    }

    override fun onTransferError() {
        hideProcessingDialog()
        isTransferBlocked = false
    }

    override fun onResumeFromBackStack() {
    }

    private fun transferNote() {
        if (isTransferBlocked) return
        showProcessingDialog()
        // The block is set before the request, so a double tap cannot start two transfers.
        isTransferBlocked = true
        val globalId = adapter?.selectedItem?.globalId
        // The selected workspace id, the object id, the mode and the type are handed to
        // presenter.transferObject through safeLet, whose lambda receives them as non-null values.
        safeLet(globalId, objectId, mode, type) { safeWorkSpaceID, safeNoteID, safeMode, safeType ->
            presenter.transferObject(safeWorkSpaceID, safeNoteID, safeMode, safeType)
        }
    }

    private fun showLoadSwipeRefreshLayout() {
        swipeRefreshLayout?.let {
            // post queues the change on the view's message queue instead of applying it during the
            // current call.
            it.post {
                if (!it.isRefreshing) {
                    it.isRefreshing = true
                }
            }
        }
    }

    private fun hideLoadSwipeRefreshLayout() {
        swipeRefreshLayout?.let {
            it.post {
                if (it.isRefreshing) {
                    it.isRefreshing = false
                }
            }
            // About 700 ms after hiding, the layout is disabled, so a pull gesture cannot show the
            // spinner again.
            it.postDelayed({
                it.isEnabled = false
            }, 700)
        }
    }

    private fun iniList() {
        context?.let { ctx ->
            if (adapter == null) {
                adapter = AdapterWorkSpacesWithChoice(ctx, object : AdapterWorkSpacesWithChoice.AdapterWorkSpacesWithChoiceListener {
                    override fun onChoice(choice: IWorkSpace?) {
                        // Example: if the current workspace and the choice are both user
                        // workspaces the mode is MOVE, and if either is not, it is COPY. If either
                        // value is null, the mode keeps its previous value.
                        val currentWorkSpace = DaoProvider.getWorkSpaceDao().current
                        // moving is only possible between user workspaces, otherwise the object is copied
                        safeLet(currentWorkSpace, choice) { safeCurent, safeChoice ->
                            mode = if(safeCurent.isUserWorkSpace && safeChoice.isUserWorkSpace) TransferMode.MOVE else TransferMode.COPY
                        }

                        // Rebuilding the menu swaps between the copy and move menus to match the
                        // new mode, and the done state is re-checked against the new selection.
                        invalidateMenu()
                        updateDoneBtn()
                    }
                })
            }
            safeLet(rvList, adapter) { safeList, _ ->
                safeList.layoutManager = LinearLayoutManager(ctx)
                safeList.adapter = adapter
            }
        }
    }

    private fun configSwipeRefreshLayout() {
        // The spinner background color follows the dark or light theme, and the four progress
        // colors cycle while it spins.
        val resBgColor = if (ThemeUtils.isDarkTheme()) com.selvotro.cropper.R.color.bg_refresh_layout_dark else com.selvotro.cropper.R.color.bg_refresh_layout_light
        swipeRefreshLayout?.let {
            it.setProgressBackgroundColorSchemeColor(resources.getColor(resBgColor))
            it.setColorSchemeResources(com.selvotro.cropper.R.color.swipe_sync_progress_1, com.selvotro.cropper.R.color.swipe_sync_progress_2,
                    com.selvotro.cropper.R.color.swipe_sync_progress_3, com.selvotro.cropper.R.color.swipe_sync_progress_4)
        }
    }

    private fun showProcessingDialog() {
        context?.let { ctx ->
            progressDialog?.let {
                if (it.isShowing) {
                    it.hide()
                }
            }
            try {
                progressDialog = MaterialDialog.Builder(ctx)
                        .theme(ThemeUtils.getMaterialDialogTheme())
                        .content(co.lorretia.core.R.string.text_please_wait)
                        .progress(true, 0)
                        .show()
            } catch (e: Exception) {
                // If building the dialog fails, the error is only printed and progressDialog keeps
                // its earlier reference.
                e.printStackTrace()
            }
        }
    }

    private fun hideProcessingDialog() {
        // Dismisses only a visible dialog, so calling this without a dialog or a second time has
        // no effect.
        progressDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
    }
}
