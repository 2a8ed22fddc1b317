/*
 * Hosts the suspended-access screen in a one-panel activity. The sync button asks the presenter to
 * sync, and the other button switches to the user's own workspace. The presenter answers through
 * onSync and onAccessGranted.
 */
package co.lorretia.nimbusnote.fragment.workspace.stub

import android.content.Context
import android.content.Intent
import android.view.View

import co.lorretia.core.base.ui.fragment.BasePanelKtFragment
import co.lorretia.nimbusnote.activities.base.OnePanelActivity

import com.bvblogic.nimbusnote.R

/**
 * Shown instead of the workspace's content while access to it is suspended. It closes itself as
 * soon as access is granted again.
 */
class AccessSuspendedFragment : BasePanelKtFragment<AccessSuspendedView, AccessSuspendedPresenter>(), AccessSuspendedView {

    /**
     * Kept as a field so onSync can enable or disable it later; until initUI runs it is null and
     * onSync does nothing.
     */
    private var btnSync: View? = null

    override fun getLayoutRes(): Int = R.layout.fragment_access_suspended

    override fun createPresenter(): AccessSuspendedPresenter = AccessSuspendedPresenter()

    override fun initUI(rootView: View?) {
        super.initUI(rootView)
        btnSync = rootView?.findViewById(R.id.btn_sync)
        btnSync?.setOnClickListener { presenter.sync() }
        rootView?.findViewById<View>(R.id.btn_my_workspace)?.setOnClickListener { presenter.openOwnWorkSpace() }
    }

    override fun onSync(enabled: Boolean) {
        btnSync?.isEnabled = enabled
    }

    override fun onAccessGranted() {
        // Finishes the whole host activity, not just this fragment.
        activity?.finish()
    }

    companion object {

        @JvmStatic
        fun getIntent(context: Context): Intent {
            return OnePanelActivity.getStartIntent(context, AccessSuspendedFragment::class.java, false)
        }
    }
}
