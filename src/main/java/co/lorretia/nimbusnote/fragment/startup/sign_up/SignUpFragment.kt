/*
 * Shows the sign-up screen and hands every user action to a SignUpPresenter created by
 * createPresenter. Registration starts from the sign-up button, the password field's keyboard
 * action, or a passed challenge. Social sign-in is handed to the hosting context, and the tokens
 * it returns come back here and go on to the presenter. Through SignUpView, the fragment gives the
 * typed email and password and shows progress, errors and the final switch to the main screen.
 */
package co.lorretia.nimbusnote.fragment.startup.sign_up

import android.content.Intent
import android.view.View
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatEditText

import co.lorretia.core.base.ui.fragment.BasePanelKtFragment
import co.lorretia.core.ext.snackbar
import co.lorretia.core.ui.dialog.BaseDialogCompat
import co.lorretia.core.ui.view.SnackCompat
import co.lorretia.core.utils.KeyboardHelper
import co.lorretia.nimbusnote.fragment.startup.fpass.ForgotPasswordFragment
import co.lorretia.nimbusnote.interactions.ChallengeCallbacks
import co.lorretia.nimbusnote.interactions.SocialNetworkSignInInteraction
import co.lorretia.nimbusnote.interactions.SocialNetworkTokenResultCallbacks
import co.lorretia.nimbusnote.utils.ChromeBookCompatEditorActionListener
import co.lorretia.nimbusnote.views.ColoredShadowButton
import co.lorretia.note.activity.MainActivity
import co.lorretia.note.app.WorkSpaceManager

import com.afollestad.materialdialogs.MaterialDialog
import com.bvblogic.nimbusnote.R

class SignUpFragment : BasePanelKtFragment<SignUpView, SignUpPresenter>(), SignUpView, SocialNetworkTokenResultCallbacks, ChallengeCallbacks {

    companion object {

        fun newInstance(): SignUpFragment = SignUpFragment()
    }

    /**
     * Keeps the dialog currently shown, so hideAuthLoadingDialog can dismiss it; each
     * showAuthLoadingDialog call replaces it.
     */
    private var progressDialog: MaterialDialog? = null

    override fun createPresenter(): SignUpPresenter = SignUpPresenterImpl()

    override fun getLayoutRes(): Int = R.layout.fragment_sign_up

    override fun initUI(rootView: View) {
        super.initUI(rootView)

        // Lets the keyboard action on the password field start registration, the same as tapping
        // btnSignUp.
        requireView().findViewById<AppCompatEditText>(R.id.etPassword).setOnEditorActionListener(object : ChromeBookCompatEditorActionListener() {

            override fun onPressAction() {
                presenter?.doRegister()
            }
        })

        requireView().findViewById<ColoredShadowButton>(R.id.btnSignUp).setOnClickListener {
            presenter?.doRegister()
        }

        // These views are looked up with a safe call, so a layout without them leaves the button
        // without a handler instead of failing.
        requireView().findViewById<ColoredShadowButton>(R.id.btnSignIn)?.setOnClickListener {
            activity?.onBackPressed()
        }

        requireView().findViewById<ColoredShadowButton>(R.id.btnForgotPassword).setOnClickListener {
            panelInteraction?.setPanel2(ForgotPasswordFragment.newInstance())
        }

        requireView().findViewById<ColoredShadowButton>(R.id.btnFacebook).setOnClickListener { doFacebookSignIn() }

        requireView().findViewById<ColoredShadowButton>(R.id.btnGoogle).setOnClickListener { doGooglePlusSignIn() }

        requireView().findViewById<ImageView>(R.id.ivBack)?.setOnClickListener {
            activity?.onBackPressed()
        }
    }


    /**
     * With a nullable cast, a null context skips the call, but a context that does not implement
     * SocialNetworkSignInInteraction throws ClassCastException.
     */
    private fun doFacebookSignIn() {
        (context as SocialNetworkSignInInteraction?)?.doFacebookSignIn()
    }


    private fun doGooglePlusSignIn() {
        (context as SocialNetworkSignInInteraction?)?.doGooglePlusSignIn()
    }

    override fun doLogoutFromSocialNetworkSession() {
        (context as SocialNetworkSignInInteraction?)?.doLogoutFromSocialNetworkSession()
    }

    /**
     * Called when the host returns a token after social sign-in; the token goes straight to the
     * presenter.
     */
    override fun onGetFacebookResultToken(token: String) {
        presenter?.proceedAuthorizeByFacebook(token)
    }

    override fun onGetGooglePlusResultToken(token: String) {
        presenter?.proceedAuthorizeByGooglePlus(token)
    }

    /**
     * Read from the field on each access, so it always holds the current text; requireView throws
     * once the view is gone.
     */
    override val email: String get() = requireView().findViewById<AppCompatEditText>(R.id.etEmail).text.toString()

    override val password: String get() = requireView().findViewById<AppCompatEditText>(R.id.etPassword).text.toString()

    override fun onError(errorResId: Int) {
        snackbar(errorResId)
                .show()
    }

    override fun onError(errorMessageResId: Int, formatArg: String) {
        SnackCompat.getInstance(context, getString(errorMessageResId, formatArg)).show()
    }

    override fun showAuthLoadingDialog() {
        // Dismisses an open dialog first, so two dialogs never stack and the older one is not left
        // without a reference.
        if (progressDialog != null && progressDialog!!.isShowing) progressDialog?.dismiss()
        progressDialog = BaseDialogCompat.getInstance(context)
                .title(co.lorretia.core.R.string.text_signing_in)
                .progress(true, 0)
                .show()
    }

    override fun hideAuthLoadingDialog() {
        if (progressDialog != null && progressDialog!!.isShowing) progressDialog?.dismiss()
    }

    /**
     * Restarts registration from the beginning whatever isAuthorized holds.
     */
    override fun onChallengeSuccess(isAuthorized: Boolean) {
        presenter?.doRegister()
    }

    override fun onAuthSuccessful() {
        KeyboardHelper.hide(activity)
        WorkSpaceManager.disableOffLineAccount()
        val intent = Intent(activity, MainActivity::class.java)
        // CLEAR_TASK with NEW_TASK makes MainActivity the only activity in a new task, so Back
        // cannot return to sign-up.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        activity?.also {
            it.startActivity(intent)
            it.finish()
        }
    }
}
