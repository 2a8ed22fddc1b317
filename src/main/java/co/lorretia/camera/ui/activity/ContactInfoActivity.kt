/*
 * Activity that opens ContactInfoFragment by putting its class name under FRAGMENT_CLASS_NAME_ARG
 * in the start intent. After onCreate it listens for keyboard changes and passes each change on to
 * the panel fragment when that fragment also implements KeyboardStateObserver.
 */
package co.lorretia.camera.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import co.lorretia.camera.ui.fragment.ContactInfoFragment
import co.lorretia.core.base.ui.activity.base.BaseOnePanelActivity
import co.lorretia.core.interaction.KeyboardStateObserver
import kotlin.jvm.JvmStatic

class ContactInfoActivity: BaseOnePanelActivity(), KeyboardStateObserver {

    companion object {
        @JvmStatic
        fun getStartIntent(context: Context): Intent {
            return Intent(context, ContactInfoActivity::class.java)
                .apply {
                    putExtra(BaseOnePanelActivity.FRAGMENT_CLASS_NAME_ARG, ContactInfoFragment::class.java.name)

                }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        listenKeyboardStateChanged()
    }

    override fun onKeyboardStateChanged(visibility: Boolean) {
        // Does nothing when there is no panel fragment or when the fragment does not observe
        // keyboard state.
        getPanel1Fragment()?.let {
            if(it is KeyboardStateObserver){
                it.onKeyboardStateChanged(visibility)
            }
        }
    }

    override fun isTranslucentActivity(): Boolean {
        return false
    }
}
