/*
 * Builds launch Intents for PasswordActivity and refreshes the passcode lock timer from static
 * calls. Each getStartIntent overload stores the fragment class's fully qualified name under
 * FRAGMENT_CLASS_NAME_ARG and, depending on the overload, toolbar flags and an action.
 * updateLockState runs independently of any instance.
 */
package co.lorretia.core.base.ui.activity

import android.content.Context
import android.content.Intent
import co.lorretia.core.base.ui.activity.base.BaseOnePanelActivity
import co.lorretia.core.interaction.SetPasswordAccessInteraction
import co.lorretia.core.utils.protect.AppProtectionUtilsCompat

/**
 * Apart from the companion, the class declares no members, so all instance behaviour is inherited.
 */
class PasswordActivity : BaseOnePanelActivity(), SetPasswordAccessInteraction {

    companion object {

        /**
         * Called when the app goes to the background: the lock timeout counts from now, unless the
         * app is locked already.
         */
        @JvmStatic
        fun updateLockState() {
            // Both checks must pass, so with no passcode set, or with the app already locked, the
            // lock-in time stays unchanged.
            if (AppProtectionUtilsCompat.isAppProtectedByPasscode() && !AppProtectionUtilsCompat.isLockedByPasscode()) {
                AppProtectionUtilsCompat.updatePasswordLockIn()
            }
        }

        /**
         * Writes no toolbar extras, so the receiving activity sees them absent and falls back to
         * its own defaults.
         */
        @JvmStatic
        fun getStartIntent(context: Context, fragmentClass: Class<*>): Intent {
            val intent = Intent(context, PasswordActivity::class.java)
            intent.putExtra(FRAGMENT_CLASS_NAME_ARG, fragmentClass.name)
            return intent
        }

        /**
         * Same as the two-argument form plus NEED_TOOLBAR_ARG; TOOLBAR_OVERLAY_MODE_ARG stays
         * absent.
         */
        @JvmStatic
        fun getStartIntent(context: Context, fragmentClass: Class<*>, needToolbar: Boolean): Intent {
            val intent = Intent(context, PasswordActivity::class.java)
            intent.putExtra(FRAGMENT_CLASS_NAME_ARG, fragmentClass.name)
            intent.putExtra(NEED_TOOLBAR_ARG, needToolbar)
            return intent
        }

        /**
         * Only this overload sets intent.action to INTENT_ACTION; Intents from the other two carry
         * no action.
         */
        @JvmStatic
        fun getStartIntent(context: Context, fragmentClass: Class<*>, needToolbar: Boolean,
                           toolbarOverlayMode: Boolean): Intent {
            val intent = Intent(context, PasswordActivity::class.java)
            intent.putExtra(FRAGMENT_CLASS_NAME_ARG, fragmentClass.name)
            intent.putExtra(NEED_TOOLBAR_ARG, needToolbar)
            intent.putExtra(TOOLBAR_OVERLAY_MODE_ARG, toolbarOverlayMode)
            intent.action = INTENT_ACTION

            return intent
        }
    }
}
