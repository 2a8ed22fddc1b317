/*
 * Builds intents that open PasswordActivity with a passcode fragment named in the extras. The
 * companion's getStartIntent overloads write the fragment class name and toolbar flags under
 * BaseOnePanelActivity's keys, and only the four-argument form also sets the action. Both passcode
 * helpers use that form with the toolbar on and overlay mode off. The activity adds nothing to the
 * inherited onCreate.
 */
package co.lorretia.nimbusnote.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import co.lorretia.core.base.ui.activity.base.BaseOnePanelActivity
import co.lorretia.nimbusnote.activities.base.OnePanelActivity
import co.lorretia.note.fragment.protection.passcode.SetPasscodeFragment
import co.lorretia.note.fragment.protection.passcode.check.CheckPasscodeFragment
import co.lorretia.note.fragment.protection.passcode.check.CheckPasscodeView

class PasswordActivity : OnePanelActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    companion object {

        /** Opens the set-passcode screen (it asks for the current passcode first when one is set). */
        @JvmStatic
        fun getSetCodeStartIntent(context: Context): Intent {
            // The call resolves to this companion's own overload, so the intent targets
            // PasswordActivity.
            return getStartIntent(context, SetPasscodeFragment::class.java, true, false)
        }

        /** Opens the passcode check screen; CheckPasscodeFragment reads the mode from "password_mode". */
        @JvmStatic
        fun getCheckCodeStartIntent(context: Context, mode: CheckPasscodeView.MODE): Intent {
            // The mode is added after the base extras, under its own key beside
            // BaseOnePanelActivity's.
            return getStartIntent(context, CheckPasscodeFragment::class.java, true, false).putExtra("password_mode", mode)
        }

        /**
         * Only the class name is stored; the toolbar and overlay extras stay absent and no action
         * is set.
         */
        fun getStartIntent(context: Context, fragmentClass: Class<*>): Intent {
            val intent = Intent(context, PasswordActivity::class.java)
            intent.putExtra(BaseOnePanelActivity.FRAGMENT_CLASS_NAME_ARG, fragmentClass.name)
            return intent
        }

        fun getStartIntent(context: Context, fragmentClass: Class<*>, needToolbar: Boolean): Intent {
            val intent = Intent(context, PasswordActivity::class.java)
            intent.putExtra(BaseOnePanelActivity.FRAGMENT_CLASS_NAME_ARG, fragmentClass.name)
            intent.putExtra(BaseOnePanelActivity.NEED_TOOLBAR_ARG, needToolbar)
            return intent
        }

        /**
         * The only overload here that sets the action, which both passcode helpers rely on.
         */
        fun getStartIntent(context: Context, fragmentClass: Class<*>, needToolbar: Boolean, toolbarOverlayMode: Boolean): Intent {
            val intent = Intent(context, PasswordActivity::class.java)
            intent.putExtra(BaseOnePanelActivity.FRAGMENT_CLASS_NAME_ARG, fragmentClass.name)
            intent.putExtra(BaseOnePanelActivity.NEED_TOOLBAR_ARG, needToolbar)
            intent.putExtra(BaseOnePanelActivity.TOOLBAR_OVERLAY_MODE_ARG, toolbarOverlayMode)
            intent.action = BaseOnePanelActivity.INTENT_ACTION
            return intent
        }
    }
}
