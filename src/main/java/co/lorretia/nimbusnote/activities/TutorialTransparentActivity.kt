/*
 * Builds the launch intent for a translucent single-panel activity that shows the tutorial layout.
 * The activity hosts a fragment chosen by the caller and is opened without a toolbar.
 */
package co.lorretia.nimbusnote.activities

import android.content.Context
import android.content.Intent

import co.lorretia.core.base.ui.activity.base.BaseOnePanelActivity
import co.lorretia.nimbusnote.activities.base.OnePanelActivity

import com.bvblogic.nimbusnote.R

class TutorialTransparentActivity : OnePanelActivity() {

    override val layoutResId: Int
        get() = R.layout.activity_tutorial

    /**
     * Reports true so the base class treats this screen as translucent.
     */
    override fun isTranslucentActivity(): Boolean {
        return true
    }

    companion object {

        fun getStartIntent(context: Context, fragmentClass: Class<*>): Intent {
            val intent = Intent(context, TutorialTransparentActivity::class.java)
            intent.putExtra(BaseOnePanelActivity.FRAGMENT_CLASS_NAME_ARG, fragmentClass.name)
            // Toolbar display and overlay mode are both switched off for this screen.
            intent.putExtra(BaseOnePanelActivity.NEED_TOOLBAR_ARG, false)
            intent.putExtra(BaseOnePanelActivity.TOOLBAR_OVERLAY_MODE_ARG, false)
            return intent
        }
    }
}
