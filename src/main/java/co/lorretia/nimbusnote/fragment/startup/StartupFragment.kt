/*
 * Startup screen that offers sign in, sign up or an offline account. Sign in and sign up put a new
 * fragment in the second panel through panelInteraction. The offline choice goes through the
 * presenter, which calls back showAuthLoadingDialog, then hideAuthLoadingDialog and
 * onAuthSuccesful. progressDialog holds the dialog those callbacks show and dismiss.
 */
package co.lorretia.nimbusnote.fragment.startup

import android.content.Intent
import android.view.View
import android.widget.Button
import co.lorretia.core.base.ui.fragment.BasePanelKtFragment
import co.lorretia.core.ui.dialog.BaseDialogCompat
import co.lorretia.nimbusnote.extensions.hideShadow
import co.lorretia.nimbusnote.fragment.startup.sign_in.SignInFragment
import co.lorretia.nimbusnote.fragment.startup.sign_up.SignUpFragment
import co.lorretia.note.activity.MainActivity
import com.afollestad.materialdialogs.MaterialDialog
import com.bvblogic.nimbusnote.R

class StartupFragment : BasePanelKtFragment<StartupView, StartupPresenter>(), StartupView {

    /**
     * Holds at most one dialog. Each show dismisses the previous one first, so hide always acts on
     * the latest.
     */
    private var progressDialog: MaterialDialog? = null

    companion object {
        fun newInstance() = StartupFragment()
    }

    override fun getLayoutRes(): Int = R.layout.fragment_startup

    override fun createPresenter(): StartupPresenter = StartupPresenterImpl()

    override fun loadToolbarsData() {
        super.loadToolbarsData()
        // Tablets hide the toolbar entirely. Both branches clear its shadow, navigation and child
        // views.
        if (isTablet()) {
            toolbar1?.visibility = View.GONE
            toolbar1?.hideShadow()
            toolbar1?.setNavigation(null)
            toolbar1?.removeAllViews()
        } else {
            toolbar1?.hideShadow()
            toolbar1?.setNavigation(null)
            toolbar1?.removeAllViews()
        }
    }

    override fun initUI(rootView: View?) {
        super.initUI(rootView)
        // Looks buttons up through view!!, not rootView, so this throws if the fragment has no
        // view yet.
        view!!.findViewById<Button>(R.id.btnSignIn).setOnClickListener { loadSignInFragment() }
        view!!.findViewById<Button>(R.id.btnSignUp).setOnClickListener { loadSignUpFragment() }
        view!!.findViewById<Button>(R.id.btnOfflineAccount).setOnClickListener { loadOfflineAccount() }
    }

    private fun loadSignInFragment() {
        panelInteraction?.setPanel2(SignInFragment.newInstance())
    }

    private fun loadSignUpFragment() {
        panelInteraction?.setPanel2(SignUpFragment.newInstance())
    }

    private fun loadOfflineAccount() {
        presenter.loadOfflineAccount()
    }

    override fun onError(errorMessageResId: Int) {

    }

    override fun showAuthLoadingDialog() {
        progressDialog?.apply { if (isShowing) dismiss() }
        progressDialog = BaseDialogCompat.getIntance(context)
                .title(R.string.text_logging_in)
                .progress(true, 0)
                .show()
    }

    override fun hideAuthLoadingDialog() {
        progressDialog?.apply { if (isShowing) dismiss() }
    }

    override fun onAuthSuccesful() {
        val intent = Intent(activity, MainActivity::class.java).apply {
            // CLEAR_TASK together with NEW_TASK empties the current task, so MainActivity becomes
            // its root and Back cannot return to this screen.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        }
        // If the fragment is detached, activity is null and nothing is started or finished.
        activity?.apply {
            startActivity(intent)
            finish()
        }
    }
}
