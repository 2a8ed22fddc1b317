/*
 * Shows a confirmation panel for deleting the current workspace. loadContentData asks the
 * presenter for the workspace info, and onGetCurrentWorkSpaceInfo puts its title into the prompt.
 * A click on the confirm view asks the presenter to delete, and onWorkSpaceRemoved reports
 * RESULT_OK and closes the host activity.
 */
package co.lorretia.nimbusnote.fragment.workspace.manage.delete

import android.app.Activity
import android.view.View
import android.widget.TextView

import co.lorretia.core.ui.base.fragment.BasePanelFragment
import co.lorretia.core.ui.view.ToolbarLayoutView

import com.bvblogic.nimbusnote.R

class DeleteWorkSpaceFragment : BasePanelFragment<DeleteWorkSpaceView, DeleteWorkSpacePresenter>(), DeleteWorkSpaceView {
    var tvTitle: TextView? = null
    var tvConfirm: View? = null

    override fun createPresenter(): DeleteWorkSpacePresenter = DeleteWorkSpacePresenterImpl()

    override fun getLayoutRes() = R.layout.fragment_delete_workspace

    override fun initUI(rootView: View?) {
        tvTitle = rootView?.findViewById(R.id.tv_title)
        tvConfirm = rootView?.findViewById(R.id.tv_confirm)
        setListeners()
    }

    private fun setListeners() {
        tvConfirm?.setOnClickListener { presenter.deleteCurrentWorkSpace() }
    }

    override fun loadContentData() {
        presenter.getCurrentWorkSpaceInfo()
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
            setTitle(R.string.delete_workspace)
            clearMenu()
        }
    }

    override fun onGetCurrentWorkSpaceInfo(title: String) {
        tvTitle?.text = getString(R.string.delete_workspace_format, title)
    }

    override fun onWorkSpaceRemoved() {
        // RESULT_OK is set before finish so the caller can tell a completed deletion apart from
        // the close icon's back press, which sets no result.
        activity?.setResult(Activity.RESULT_OK)
        activity?.finish()
    }
}
