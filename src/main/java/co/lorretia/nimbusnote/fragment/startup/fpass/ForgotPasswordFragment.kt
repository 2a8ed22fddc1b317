/*
 * Password-recovery screen where the user enters an email and asks for reset instructions.
 * Pressing the keyboard's Done key or the restore button both hide the keyboard and call the
 * presenter's doRestorePassword. The email property exposes the field's text through the view
 * interface. Results come back as callbacks: success shows a snackbar and leaves the screen, and
 * errors, including the user-not-found case, show a snackbar with the given string resource.
 */
package co.lorretia.nimbusnote.fragment.startup.fpass

import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView

import co.lorretia.core.base.ui.fragment.BasePanelKtFragment
import co.lorretia.core.ext.snackbar
import co.lorretia.core.utils.KeyboardHelper
import co.lorretia.core.utils.ThemeUtils
import co.lorretia.nimbusnote.views.ColoredShadowButton
import co.lorretia.note.view.NimbusEditTextDone

import com.bvblogic.nimbusnote.R

class ForgotPasswordFragment : BasePanelKtFragment<ForgotPasswordView, ForgotPasswordPresenter>(), ForgotPasswordView {
    companion object {
        fun newInstance(): ForgotPasswordFragment {
            return ForgotPasswordFragment()
        }
    }

    /**
     * Requests a dark status-bar tint only when the app is not using its dark theme.
     */
    override fun shouldChangeStatusBarTintToDark() = !ThemeUtils.isDarkTheme()

    override fun createPresenter(): ForgotPasswordPresenter {
        return ForgotPasswordPresenterImpl()
    }

    override fun getLayoutRes() = R.layout.fragment_forgot_password

    override fun initUI(rootView: android.view.View) {
        super.initUI(rootView)

        requireView().findViewById<NimbusEditTextDone>(R.id.etEmail).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    KeyboardHelper.hide(activity)
                    presenter?.doRestorePassword()
                }
                // Returns true for every editor action, so actions other than Done are consumed
                // without doing anything.
                return true
            }
        })


        requireView().findViewById<ColoredShadowButton>(R.id.btnRestorePassword).setOnClickListener(object : android.view.View.OnClickListener {
            override fun onClick(v: android.view.View?) {
                KeyboardHelper.hide(activity)
                presenter?.doRestorePassword()
            }
        })

        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener(object : android.view.View.OnClickListener {
            override fun onClick(v: android.view.View?) {
                activity?.onBackPressed()
            }
        })
    }

    /**
     * The snackbar is shown before navigating back, confirming that the instructions were sent.
     */
    override fun onAfterSendRemindPasswordSuccesssful() {
        snackbar(com.selvotro.cropper.R.string.restore_instruction_sent).show()

        activity?.onBackPressed()
    }

    /**
     * Yields null if the layout has no etEmail or the field's text is null. Otherwise it is the
     * raw text, untrimmed.
     */
    override val email: String? get() = requireView().findViewById<NimbusEditTextDone>(R.id.etEmail)?.text?.toString()

    /**
     * Routes the user-not-found case through onError, so it appears as the same kind of snackbar
     * as any other error.
     */
    override fun onUserNotExistErrorReturn() {
        onError(R.string.error_user_not_exists)
    }

    override fun onError(errorResid: Int) {
        snackbar(errorResid).show()
    }
}
