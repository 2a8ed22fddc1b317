/*
 * Gates an activity behind a passcode screen each time the app comes to the foreground.
 * onForeground reads the app-wide verify flag. If it is set, showProtectionActivity uses
 * isNeedToShowPassword to decide whether the lock screen is due, marks the app locked and starts
 * that screen for result with request code 12311. onProtectionActivityResult then clears or keeps
 * the verify and locked flags. onProtectionVerifyComplete(false) sends the user home and ends the
 * process.
 */
package co.lorretia.nimbusnote.activities.base.interfaces

import android.app.Activity
import android.content.Intent
import android.view.WindowManager

import co.lorretia.core.base.ui.activity.PasswordActivity
import co.lorretia.core.base.ui.fragment.protection.enter_passu441ode.EnterPasscodeFragment
import co.lorretia.core.base.ui.fragment.protection.enter_passu441ode.EnterPasscodeView
import co.lorretia.core.interaction.SetPasswordAccessInteraction
import co.lorretia.core.ui.base.activity.BaseActivity
import co.lorretia.core.utils.protect.AppProtectionUtilsCompat
import co.lorretia.note.app.App
import co.lorretia.note.app.AppProtectionObserver

import com.selvotro.cropper.R

import kotlin.system.exitProcess

interface ProtectionActivity : AppProtectionObserver {

    fun getTAG(): String {
        return ProtectionActivity::class.java.name
    }

    /**
     * The implementing activity supplies the BaseActivity whose window is secured and which starts
     * the lock screen and is finished on close.
     */
    fun getBaseActivity(): BaseActivity

    override fun onForeground() {
        if (App.isNeedVerifyProtection()) {
            showProtectionActivity()
        } else {
            onProtectionVerifyComplete(true)
        }
    }

    fun isNeedToShowPassword(): Boolean {
        var result = false
        // Activities that implement SetPasswordAccessInteraction never get the lock screen, and
        // nothing is shown unless passcode protection is on.
        if (this !is SetPasswordAccessInteraction && AppProtectionUtilsCompat.isAppProtectedByPasscode()) {
            val now = System.currentTimeMillis()
            val needLock: Boolean
            if (AppProtectionUtilsCompat.isLockedByPasscode()) {
                needLock = true
            } else {
                val timeout = AppProtectionUtilsCompat.getPasswordLockTimeout()
                val lastLockTime = AppProtectionUtilsCompat.getLastPasswordLockIn()
                // Example: timeout 30000, last lock 100000, now 140000 gives 40000 > 30000, so
                // lock; exactly 130000 would not lock, since the test is strict.
                needLock = now - lastLockTime > timeout
            }

            if (needLock) {
                result = true
            }
        }
        return result
    }

    /**
     * Вызывается когда закрывается экран блокировки
     */
    fun onProtectionActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any request code clears the flag. For 12311, any result other than RESULT_OK, including
        // cancel, sets both flags again, so the next foreground shows the lock screen again.
        App.setNeedVerifyProtection(false)
        if (requestCode == 12311) {
            val isFailedOrCancelled = resultCode != Activity.RESULT_OK
            App.setNeedVerifyProtection(isFailedOrCancelled)
            AppProtectionUtilsCompat.setLockedByPasscode(isFailedOrCancelled)
        }
    }

    /**
     * While the app is protected by a passcode, its windows are kept out of screenshots and the
     * recent-apps preview.
     */
    fun resumeSecure() {
        val window = getBaseActivity().window
        if (AppProtectionUtilsCompat.isAppProtectedByPasscode()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
    }

    fun onProtectionVerifyComplete(success: Boolean) {
        if (!success) {
            closeApplication()
        }
    }

    fun showProtectionActivity() {
        if (isNeedToShowPassword()) {
            val intent = PasswordActivity.getStartIntent(getBaseActivity(), EnterPasscodeFragment::class.java, false)
            intent.putExtra("password_mode", EnterPasscodeView.MODE.ENTER)
            EnterPasscodeFragment.addExtrasForBaseIntent(intent, EnterPasscodeView.MODE.ENTER)
            // Stays locked until the passcode is entered, however long the app is away meanwhile.
            AppProtectionUtilsCompat.setLockedByPasscode(true)
            // Brings an existing lock-screen instance in the task forward instead of stacking
            // another.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            getBaseActivity().startActivityForResult(intent, 12311)
            getBaseActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        } else {
            onProtectionVerifyComplete(true)
        }

    }

    fun closeApplication() {
        val homeIntent = Intent(Intent.ACTION_MAIN)
        homeIntent.addCategory(Intent.CATEGORY_HOME)
        // NEW_TASK is needed because the home intent is started from the application context, not
        // an activity.
        homeIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        App.getGlobalAppContext().startActivity(homeIntent)
        getBaseActivity().finish()
        exitProcess(0)
    }
}
