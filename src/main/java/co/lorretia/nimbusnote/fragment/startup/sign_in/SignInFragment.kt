/*
 * Runs the sign-in panel of the startup screen as the view half of SignInPresenter. initUI wires
 * the form, the social buttons and the offline-account button, and each sign-in path first asks
 * the host for non-essential permissions before the presenter is told to authorize. The presenter
 * reads the field contents through the SignInView getters and drives the loading dialog and error
 * snackbars. On success, credentials are handed to SmartLockManager when both fields are filled,
 * and its listener then opens MainActivity. Otherwise MainActivity is opened at once. The same
 * manager is asked once for saved credentials, which prefill the form.
 */
package co.lorretia.nimbusnote.fragment.startup.sign_in

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView

import co.lorretia.core.base.ui.fragment.BasePanelKtFragment
import co.lorretia.core.ext.snackbar
import co.lorretia.core.interaction.OnBackStackInteraction
import co.lorretia.core.interaction.PermissionsAccessInteraction
import co.lorretia.core.ui.dialog.BaseDialogCompat
import co.lorretia.core.utils.DeviceUtils
import co.lorretia.core.utils.HandlerUtils
import co.lorretia.core.utils.KeyboardHelper
import co.lorretia.core.utils.ThemeUtils
import co.lorretia.nimbusnote.fragment.startup.fpass.ForgotPasswordFragment
import co.lorretia.nimbusnote.fragment.startup.sign_up.SignUpFragment
import co.lorretia.nimbusnote.interactions.ChallengeCallbacks
import co.lorretia.nimbusnote.interactions.SocialNetworkSignInInteraction
import co.lorretia.nimbusnote.interactions.SocialNetworkTokenResultCallbacks
import co.lorretia.nimbusnote.views.ColoredShadowButton
import co.lorretia.note.activity.MainActivity
import co.lorretia.note.utils.AppConf
import co.lorretia.note.utils.permission.PERMISSION
import co.lorretia.note.utils.smart_lock.SmartLockManager

import com.afollestad.materialdialogs.MaterialDialog
import com.bvblogic.nimbusnote.R
import com.norneno.nimbussdk.net.NimbusSDK

/**
 * Also receives social-network tokens from the host and challenge results, and routes both into
 * the same authorization and success path as the form.
 */
class SignInFragment
    : BasePanelKtFragment<SignInView, SignInPresenter>()
        , SignInView
        , SocialNetworkTokenResultCallbacks
        , OnBackStackInteraction
        , ChallengeCallbacks {

    // Holds at most one loading dialog: showAuthLoadingDialog dismisses any dialog still showing
    // before it builds a new one.
    private var progressDialog: MaterialDialog? = null

    private var smartLockManager: SmartLockManager? = null
    // This flag lives on the fragment rather than the view, so after the first initUI it stays
    // false even if initUI runs again for a rebuilt view.
    private var requestCredentials = true

    override fun getLayoutRes(): Int {
        return R.layout.fragment_sign_in
    }

    // Dark status-bar icons are requested only for the light theme, so they keep contrast against
    // the background.
    override fun shouldChangeStatusBarTintToDark(): Boolean {
        return !ThemeUtils.isDarkTheme()
    }

    override fun createPresenter(): SignInPresenter {
        return SignInPresenterImpl()
    }

    override fun initUI(rootView: View?) {
        super.initUI(rootView)
        // The token input row becomes visible only when AppConf enables token input; otherwise it
        // is left as the layout declares it.
        if (AppConf.get().useTokenInput()) {
            view!!.findViewById<LinearLayout?>(R.id.test_container)
                    .visibility = View.VISIBLE
        }

        // importantForAutofill exists only from API 26, hence the version check; the email,
        // password and token fields are all opted out.
        if (DeviceUtils.isOreoV26()) {
            view!!.findViewById<AppCompatEditText>(R.id.etEmail)
                    .importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO
            view!!.findViewById<AppCompatEditText>(R.id.etPassword)
                    .importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO
            view!!.findViewById<AppCompatEditText>(R.id.etToken)
                    .importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO
        }
        // Any IME action on the password field starts the same flow as the sign-in button, and
        // returning true consumes the action.
        view!!.findViewById<AppCompatEditText>(R.id.etPassword)
                .setOnEditorActionListener(object : TextView.OnEditorActionListener {

                    override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                        KeyboardHelper.hide(getActivity())
                        val permissionsInteraction: PermissionsAccessInteraction? = permissionsInteraction
                        // With no permissions interaction attached, nothing further happens and
                        // authorization is not started.
                        if (permissionsInteraction != null) {
                            permissionsInteraction.requestNotImportantPermissions(object : PermissionsAccessInteraction.EndCallback {
                                override fun callOnEnd() {
                                    // doAuthorize runs only from callOnEnd, after the permission
                                    // request has finished; the presenter may be gone by then,
                                    // hence the safe call.
                                    presenter?.doAuthorize()
                                }
                            }, PERMISSION.LOCATION, PERMISSION.READ_PHONE_NUMBER, PERMISSION.EXTERNAL_STORAGE)
                        }
                        return true
                    }
                })
        view!!.findViewById<ColoredShadowButton>(R.id.btnSignIn)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        KeyboardHelper.hide(getActivity())
                        val permissionsInteraction: PermissionsAccessInteraction? = permissionsInteraction
                        if (permissionsInteraction != null) {
                            permissionsInteraction.requestNotImportantPermissions(object : PermissionsAccessInteraction.EndCallback {
                                override fun callOnEnd() {
                                    presenter?.doAuthorize()
                                }
                            }, PERMISSION.LOCATION, PERMISSION.READ_PHONE_NUMBER, PERMISSION.EXTERNAL_STORAGE)
                        }
                    }
                })

        // The parent of the offline button is toggled, so the whole row appears only when the
        // account manager reports an offline account.
        if (NimbusSDK.getAccountManager().isOfflineAccount) {
            (view!!.findViewById<ColoredShadowButton>(R.id.btnOfflineAccount).parent as ViewGroup)
                    .visibility = View.VISIBLE
            view!!.findViewById<ColoredShadowButton?>(R.id.btnOfflineAccount)
                    .setOnClickListener(object : View.OnClickListener {

                        override fun onClick(view: View) {
                            getPresenter().loadOfflineAccount()
                        }
                    })
        } else {
            (view!!.findViewById<ColoredShadowButton>(R.id.btnOfflineAccount).parent as ViewGroup)
                    .visibility = View.GONE
        }
        view!!.findViewById<ColoredShadowButton>(R.id.btnSignUp)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // The startup screen shows sign-up in its second panel, where sign-in is.
                        panelInteraction?.setPanel2(SignUpFragment.newInstance())
                    }
                })
        view!!.findViewById<AppCompatImageView>(R.id.btnFacebook)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        doFacebookSignIn()
                    }
                })
        view!!.findViewById<AppCompatImageView>(R.id.btnGoogle)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        doGooglePlusSignIn()
                    }
                })
        view!!.findViewById<ColoredShadowButton>(R.id.btnForgotPassword)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        panelInteraction?.setPanel2(ForgotPasswordFragment.newInstance())
                    }
                })

        // The listener set below replaces any listener the shared manager held before, so
        // callbacks reach the view built most recently.
        smartLockManager = SmartLockManager.getInstance()

        if (smartLockManager != null) {
            smartLockManager!!.setListener(object : SmartLockManager.SmartLockManagerListener {

                // Saving and failing to save both lead into MainActivity, so a save error never
                // blocks entry. NEW_TASK together with CLEAR_TASK drops the startup task, so Back
                // cannot return to sign-in.
                override fun onCredentialSave() {
                    val activity: Activity? = getActivity()
                    if (activity != null) {
                        val intent: Intent = Intent(activity, MainActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        activity.startActivity(intent)
                        activity.finish()
                    }
                }

                override fun onCredentialSaveError() {
                    val activity: Activity? = getActivity()
                    if (activity != null) {
                        val intent: Intent = Intent(activity, MainActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        activity.startActivity(intent)
                        activity.finish()
                    }
                }

                // Fills both fields from the stored credential.
                override fun onCredentialGetSuccess(login: String?, pass: String?) {
                    view!!.findViewById<AppCompatEditText>(R.id.etEmail)
                            .setText(login)
                    view!!.findViewById<AppCompatEditText>(R.id.etPassword)
                            .setText(pass)

                    // With a password, the caret is placed after its last character, for example
                    // at position 3 for "abc", and the keyboard is shown 600 ms later.
                    if (pass != null) {
                        val etPassword: AppCompatEditText? = view!!.findViewById<AppCompatEditText?>(R.id.etPassword)
                        etPassword!!.requestFocus()
                        etPassword.setSelection(pass.length)
                        HandlerUtils.postDelayed(Runnable {
                            KeyboardHelper.show(getActivity())
                        }, 600)
                    }
                }

                // A failed lookup is ignored, and the form stays as the user left it.
                override fun onCredentialGetError() {
                }
            })
        }

        // Saved credentials are requested only once per fragment instance
        if (requestCredentials) {
            if (smartLockManager != null) {
                smartLockManager!!.requestCredentials(getActivity())
            }
            requestCredentials = false
        }
    }

    // Stops the credential manager whenever the view is destroyed, paired with the listener and
    // request made in initUI.
    override fun onDestroyView() {
        super.onDestroyView()
        if (smartLockManager != null) {
            smartLockManager!!.onStop()
        }
    }

    // This is a hard cast: the host context must implement SocialNetworkSignInInteraction, or a
    // ClassCastException is thrown.
    private fun doFacebookSignIn() {
        (context as SocialNetworkSignInInteraction).doFacebookSignIn()
    }

    private fun doGooglePlusSignIn() {
        (context as SocialNetworkSignInInteraction).doGooglePlusSignIn()
    }

    // The cast to a nullable type makes a null context skip the call; a context that does not
    // implement the interface still throws.
    override fun doLogoutFromSocialNetworkSession() {
        (context as SocialNetworkSignInInteraction?)?.doLogoutFromSocialNetworkSession()
    }

    // The token is captured by the callback and passed to the presenter only once the permission
    // request ends.
    override fun onGetFacebookResultToken(token: String) {
        permissionsInteraction.requestNotImportantPermissions(object : PermissionsAccessInteraction.EndCallback {
            override fun callOnEnd() {
                presenter?.proceedAuthorizeByFacebook(token)
            }
        }, PERMISSION.LOCATION, PERMISSION.READ_PHONE_NUMBER, PERMISSION.EXTERNAL_STORAGE)
    }

    override fun onGetGooglePlusResultToken(token: String) {
        permissionsInteraction.requestNotImportantPermissions(object : PermissionsAccessInteraction.EndCallback {
            override fun callOnEnd() {
                presenter?.proceedAuthorizeByGooglePlus(token)
            }
        }, PERMISSION.LOCATION, PERMISSION.READ_PHONE_NUMBER, PERMISSION.EXTERNAL_STORAGE)
    }

    // Reads the live field text on every call, with no trimming, so the presenter sees exactly
    // what is typed.
    override fun getEmail(): String {
        return view!!.findViewById<AppCompatEditText>(R.id.etEmail)
                .text.toString()
    }

    override fun getPassword(): String {
        return view!!.findViewById<AppCompatEditText>(R.id.etPassword)
                .text.toString()
    }

    override fun getToken(): String {
        return view!!.findViewById<AppCompatEditText>(R.id.etToken).text.toString()
    }

    // Reads the read-only checkbox inside the token test container.
    fun isReadModeForTest(): Boolean {
        return view!!.findViewById<AppCompatCheckBox>(R.id.cb_read_only)
                .isChecked
    }

    // Takes a string resource id rather than text.
    override fun onError(errorResId: Int) {
        snackbar(errorResId).show()
    }

    override fun showAuthLoadingDialog() {
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
        }
        // progress(true, 0) makes the MaterialDialog an indeterminate spinner; the title comes
        // from another module's resources.
        progressDialog = BaseDialogCompat.getIntance(context)
                .title(com.selvotro.cropper.R.string.text_logging_in)
                .progress(true, 0)
                .show()
    }

    // Does nothing when no dialog is showing; the reference is kept after dismissal.
    override fun hideAuthLoadingDialog() {
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
        }
    }

    override fun onResumeFromBackStack() {
    }

    // A challenge that ends without authorization is ignored here and leaves the user on the
    // sign-in panel.
    override fun onChallengeSuccess(isAuthorized: Boolean) {
        if (isAuthorized) {
            onAuthSuccesful()
        }
    }

    // Navigation depends on the fields. If the manager exists and both email and password are
    // non-empty, credentials are saved and the listener's save callbacks open MainActivity. If,
    // say, the email field is empty, MainActivity is started here directly.
    override fun onAuthSuccesful() {
        KeyboardHelper.hide(getActivity())
        val emailText: Editable? = view!!.findViewById<AppCompatEditText>(R.id.etEmail)
                ?.text
        val passText: Editable? = view!!.findViewById<AppCompatEditText>(R.id.etPassword)
                ?.text

        if (smartLockManager != null && !TextUtils.isEmpty(emailText) && !TextUtils.isEmpty(passText)) {
            smartLockManager!!.saveCredentials(getActivity(), emailText.toString(), passText.toString())
        } else {
            val activity: Activity? = getActivity()
            if (activity != null) {
                val intent: Intent = Intent(activity, MainActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                activity.startActivity(intent)
                activity.finish()
            }
        }
    }

    companion object {

        /**
         * Creates the fragment with no arguments; all state is built in initUI.
         */
        fun newInstance(): SignInFragment {
            return SignInFragment()
        }
    }
}
