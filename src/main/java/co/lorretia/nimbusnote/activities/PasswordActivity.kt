package co.lorretia.nimbusnote.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle

class PasswordActivity : OnePanelActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    companion object {

        fun getStartIntent(context: Context, fragmentClass: Class<*>): Intent {
            val intent = Intent(context, PasswordActivity::class.java)
            intent.putExtra(OnePanelActivity.FRAGMENT_CLASS_NAME_ARG, fragmentClass.name)
            return intent
        }

        fun getStartIntent(context: Context, fragmentClass: Class<*>, needToolbar: Boolean): Intent {
            val intent = Intent(context, PasswordActivity::class.java)
            intent.putExtra(OnePanelActivity.FRAGMENT_CLASS_NAME_ARG, fragmentClass.name)
            intent.putExtra(OnePanelActivity.NEED_TOOLBAR_ARG, needToolbar)
            return intent
        }

        fun getStartIntent(context: Context, fragmentClass: Class<*>, needToolbar: Boolean, toolbarOverlayMode: Boolean): Intent {
            val intent = Intent(context, PasswordActivity::class.java)
            intent.putExtra(OnePanelActivity.FRAGMENT_CLASS_NAME_ARG, fragmentClass.name)
            intent.putExtra(OnePanelActivity.NEED_TOOLBAR_ARG, needToolbar)
            intent.putExtra(OnePanelActivity.TOOLBAR_OVERLAY_MODE_ARG, toolbarOverlayMode)
            intent.action = OnePanelActivity.INTENT_ACTION
            return intent
        }
    }
}
