/*
 * Runs the sign-in entry screen: StartupFragment goes in the first panel, and Facebook and Google
 * sign-in run through SmartLogin for the second panel. onCreate redirects to the welcome screen if
 * it has not been shown, then builds the Google client and SmartLogin config, then places the
 * startup fragment. A sign-in call creates a SmartLogin whose outcome arrives via onActivityResult
 * and comes back as onLoginSuccess or onLoginFailure. Tokens reach the second panel only when it
 * is shown and implements SocialNetworkTokenResultCallbacks.
 */
package co.lorretia.nimbusnote.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle

import co.lorretia.nimbusnote.activities.base.PanelsActivity
import co.lorretia.nimbusnote.fragment.startup.StartupFragment
import co.lorretia.nimbusnote.interactions.ChallengeCallbacks
import co.lorretia.nimbusnote.interactions.SocialNetworkSignInInteraction
import co.lorretia.nimbusnote.interactions.SocialNetworkTokenResultCallbacks
import co.lorretia.note.activity.WelcomeActivity
import co.lorretia.note.fragment.OpenFragmentManager
import co.lorretia.note.utils.AppConf
import co.lorretia.note.utils.smart_lock.SmartLockManager

import com.bvblogic.nimbusnote.R
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.GoogleApiClient
import com.norneno.nimbussdk.net.NimbusSDK

import studios.codelight.smartloginlibrary.LoginType
import studios.codelight.smartloginlibrary.SmartLogin
import studios.codelight.smartloginlibrary.SmartLoginCallbacks
import studios.codelight.smartloginlibrary.SmartLoginConfig
import studios.codelight.smartloginlibrary.SmartLoginFactory
import studios.codelight.smartloginlibrary.users.SmartFacebookUser
import studios.codelight.smartloginlibrary.users.SmartGoogleUser
import studios.codelight.smartloginlibrary.users.SmartUser
import studios.codelight.smartloginlibrary.util.SmartLoginException

class StartupActivity : PanelsActivity(), SocialNetworkSignInInteraction, SmartLoginCallbacks {

    /**
     * Built once in initSmartLogin and handed to the config for the Google login type.
     */
    private var gApiClient: GoogleApiClient? = null
    /**
     * Replaced by each sign-in call; the most recent one receives activity results and logout.
     */
    private var smartLogin: SmartLogin? = null
    /**
     * Assigned in initSmartLogin during onCreate; a sign-in call before that would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var smartLoginConfig: SmartLoginConfig

    // No account's store is open yet: MainActivity moves the older notes once one is
    override fun isNeedMigration() = false

    override fun isTranslucentActivity(): Boolean {
        return false
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_startup
    }

    override fun getOuterPanel1LayoutResId(): Int {
        return R.id.ll_panel_1
    }

    override fun getOuterPanel2LayoutResId(): Int {
        return R.id.ll_panel_2
    }

    override fun getFramePanel1ResId(): Int {
        return R.id.fl_panel_1
    }

    override fun getFramePanel2ResId(): Int {
        return R.id.fl_panel_2
    }

    override fun getToolbar1ResId(): Int {
        return com.selvotro.cropper.R.id.toolbar1
    }

    /**
     * Both panels and both additional toolbars use the single toolbar1 id.
     */
    override fun getToolbar2ResId(): Int {
        return getToolbar1ResId()
    }

    override fun getAdditionalToolbar1ResId(): Int {
        return getToolbar1ResId()
    }

    override fun getAdditionalToolbar2ResId(): Int {
        return getToolbar1ResId()
    }

    override fun getToolbarContainerResId(): Int {
        return com.selvotro.cropper.R.id.toolbar_container
    }

    override fun getToolbarShadowResId(): Int {
        return R.id.fl_shadow
    }

    override fun onBackPressedNotHandled() {
        activity.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so it is already in place when the base class's onCreate runs.
        setIgnoreLargeScreenBehavior(true)
        super.onCreate(savedInstanceState)

        // isShowWelcomeScreen is true once the welcome screen has been shown; when false, the
        // welcome activity starts and this one finishes, but finish() does not return, so the
        // setup below still runs.
        if (!isShowWelcomeScreen) {
            startWelcomeScreen()
        }

        initSmartLogin()
        loadStartupFragment()
    }

    private val isShowWelcomeScreen: Boolean
        get() {
            val conf = AppConf.get()
            return conf.isWelcomeScreenShowed
        }

    private fun startWelcomeScreen() {
        startActivity(WelcomeActivity.getStartIntent(applicationContext))
        finish()
    }

    private fun initSmartLogin() {
        // Asks Google for an ID token issued for the server client id, plus the email scope.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.server_client_id))
                .requestEmail()
                .build()

        gApiClient = GoogleApiClient.Builder(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build()

        // The activity is both context and callback receiver, so results arrive at onLoginSuccess
        // and onLoginFailure here.
        smartLoginConfig = SmartLoginConfig(this, this)
        smartLoginConfig.setFacebookPermissions(null)
        smartLoginConfig.setFacebookAppId(getString(com.selvotro.cropper.R.string.facebook_app_id))
        smartLoginConfig.setGoogleApiClient(gApiClient)
    }

    private fun loadStartupFragment() {
        val panelFragment = panel1
        // A fragment already added to panel1 is kept, so a new StartupFragment is only placed when
        // none is there.
        if (panelFragment == null || !panelFragment.isAdded()) {
            panel1 = StartupFragment.newInstance()
        }
    }

    override fun doFacebookSignIn() {
        // Each call builds a new Facebook SmartLogin and starts it with the shared config, only if
        // the factory returned an instance.
        smartLogin = SmartLoginFactory.build(LoginType.Facebook)
        if (smartLogin != null) {
            smartLogin!!.login(smartLoginConfig)
        }
    }

    override fun doGooglePlusSignIn() {
        smartLogin = SmartLoginFactory.build(LoginType.Google)
        if (smartLogin != null) {
            smartLogin!!.login(smartLoginConfig)
        }
    }

    override fun doLogoutFromSocialNetworkSession() {
        if (smartLogin != null) {
            smartLogin!!.logout(this)
        }
    }

    private fun sendFacebookTokenToNimbusService(token: String) {
        // The token is dropped when panel2 is not shown or does not implement the callback
        // interface.
        if (isPanel2Shown && panel2 is SocialNetworkTokenResultCallbacks) {
            (panel2 as SocialNetworkTokenResultCallbacks).onGetFacebookResultToken(token)
        }
    }

    private fun sendGoogleTokenToNimbusService(token: String) {
        if (isPanel2Shown && panel2 is SocialNetworkTokenResultCallbacks) {
            (panel2 as SocialNetworkTokenResultCallbacks).onGetGooglePlusResultToken(token)
        }
    }

    /**
     * Facebook users yield the access token string and Google users the ID token; any other
     * SmartUser, such as the empty ones from doCustomLogin, is ignored.
     */
    override fun onLoginSuccess(user: SmartUser?) {
        if (user is SmartFacebookUser) {
            val accessToken = user.accessToken
            val token = accessToken.token
                sendFacebookTokenToNimbusService(token)
        } else if (user is SmartGoogleUser) {
            val idToken = user.idToken
            sendGoogleTokenToNimbusService(idToken)
        }
    }

    override fun onLoginFailure(user: SmartLoginException?) {
        // A failed login ends the session through the last built SmartLogin.
        doLogoutFromSocialNetworkSession()
    }

    /**
     * Custom sign-up and login are not used here; both return an empty SmartUser.
     */
    override fun doCustomSignup(): SmartUser {
        return SmartUser()
    }

    override fun doCustomLogin(): SmartUser {
        return SmartUser()
    }

    /**
     * Every result passes all handlers in this order whatever its request code: base class,
     * SmartLockManager, the current SmartLogin, then the challenge check. smartLogin is non-null
     * only after a sign-in call, by which time smartLoginConfig is set.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        SmartLockManager.getInstance().onActivityResult(requestCode, resultCode, data)
        if (smartLogin != null) {
            smartLogin!!.onActivityResult(requestCode, resultCode, data, smartLoginConfig)
        }
        // A passed challenge goes back to the sign-in or sign-up screen that asked for it.
        if (requestCode == OpenFragmentManager.CHALLENGE_REQUEST_CODE && resultCode == RESULT_OK) {
            (panel2 as? ChallengeCallbacks)?.onChallengeSuccess(NimbusSDK.getAccountManager().isAuthorized)
        }
    }


    companion object {

        fun getStartIntent(context: Context): Intent {
            return Intent(context, StartupActivity::class.java)
        }
    }
}
