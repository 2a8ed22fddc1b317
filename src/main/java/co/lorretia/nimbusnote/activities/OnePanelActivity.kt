/*
 * Hosts a single fragment in one panel under one toolbar; the fragment's class and the toolbar
 * options come from intent extras written by the companion's getStartIntent overloads. onCreate
 * reads those extras, hides toolbar views as asked, creates the fragment with the extras as its
 * arguments and puts it in the panel under the tag "panel1", which setFragment and onBackPressed
 * later look up. The four toolbar-layout properties and toolbar1 all resolve to the same
 * R.id.toolbar1 view. Show and hide requests slide the toolbar container by posting animations and
 * record the outcome in isToolbarsVisible.
 */
package co.lorretia.nimbusnote.activities

import ablack13.blackhole_core.interaction.OnBackPressedInteraction
import ablack13.blackhole_core.ui.BlackHoleV2_Fragment
import ablack13.blackhole_core.utils.KeyboardHelper

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator

import com.bvblogic.nimbusnote.R
import com.taldevo.nimbusnote.core.NimbusActivity
import com.taldevo.nimbusnote.material.v4.callbacks.interactions.SetFragmentInteraction
import com.taldevo.nimbusnote.material.v4.callbacks.interactions.ToolbarInteraction
import com.taldevo.nimbusnote.material.v4.callbacks.interactions.ToolbarShadowInteraction
import com.taldevo.nimbusnote.material.v4.interactions.ActualToolbarsInteraction
import com.taldevo.nimbusnote.material.v4.interactions.OneToolbarInteraction
import com.taldevo.nimbusnote.material.v4.interactions.ToolbarsStateInteraction
import com.taldevo.nimbusnote.material.v4.rx.RxPanelHelper
import com.taldevo.nimbusnote.material.v4.ui.views.ToolbarLayoutView
import com.taldevo.nimbusnote.material.v4.utils.HandlerUtils

/**
 * This is skeleton activity with one panel where fragment are shown.
 * It's have own toolbar.

 * Activity path: First level subclass of NimbusActivity
 */

open class OnePanelActivity : NimbusActivity(), OneToolbarInteraction, ToolbarInteraction, ToolbarShadowInteraction, SetFragmentInteraction, ActualToolbarsInteraction, ToolbarsStateInteraction {


    companion object {
        val FRAGMENT_CLASS_NAME_ARG = "fragment_class_name_arg"
        val NEED_TOOLBAR_ARG = "need_toolbar_arg"
        val TOOLBAR_OVERLAY_MODE_ARG = "toolbar_overlay_mode_arg"
        /**
         * Set as the intent action only by the four-argument getStartIntent;
         * fragmentArgsFromIntent copies it into the fragment arguments as "intent_action".
         */
        val INTENT_ACTION = "com.taldevo.nimbusnote.OPEN_FRAGMENT"

        /**
         * Stores only the class name, so onCreate falls back to a shown toolbar with overlay mode
         * off.
         */
        fun getStartIntent(context: Context, fragmentClass: Class<*>): Intent {
            val intent = Intent(context, OnePanelActivity::class.java)
            intent.putExtra(FRAGMENT_CLASS_NAME_ARG, fragmentClass.name)
            return intent
        }

        fun getStartIntent(context: Context, fragmentClass: Class<*>, needToolbar: Boolean): Intent {
            val intent = Intent(context, OnePanelActivity::class.java)
            intent.putExtra(FRAGMENT_CLASS_NAME_ARG, fragmentClass.name)
            intent.putExtra(NEED_TOOLBAR_ARG, needToolbar)
            return intent
        }

        /**
         * Example: (ctx, X::class.java, true, true) keeps the toolbar, hides the overlay view and
         * gives the fragment an "intent_action" argument holding INTENT_ACTION.
         */
        fun getStartIntent(context: Context, fragmentClass: Class<*>
                           , needToolbar: Boolean, toolbarOverlayMode: Boolean): Intent {
            val intent = Intent(context, OnePanelActivity::class.java)
            intent.putExtra(FRAGMENT_CLASS_NAME_ARG, fragmentClass.name)
            intent.putExtra(NEED_TOOLBAR_ARG, needToolbar)
            intent.putExtra(TOOLBAR_OVERLAY_MODE_ARG, toolbarOverlayMode)
            intent.action = INTENT_ACTION
            return intent
        }
    }

    /**
     * Changed only inside posted runnables, so show and hide test the state left by posts that
     * have already run, not by calls still queued.
     */
    private var isToolbarsVisible = true

    override fun isTranslucentActivity(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(getLayoutResId())

        // Built before the toolbar checks but added to the panel only at the end.
        val fragment = fragmentArgsFromIntent()

        if (!isNeedToolbar()) {
            getToolbarsContainer().visibility = View.GONE
            getToolbarShadow().visibility = View.GONE
            findViewById(R.id.toolbarOverlayModeView).visibility = View.GONE
        } else if (isToolbarOverlayModeEnabled()) {
            findViewById(R.id.toolbarOverlayModeView).visibility = View.GONE
        }

        // setFragmentInPanel without the override flag keeps any "panel1" fragment the fragment
        // manager has already restored.
        if (fragment != null && !fragment.isAdded) {
            setFragmentInPanel(fragment)
        }
    }


    /**
     * Subclasses may swap the layout, which must still contain every view id looked up in this
     * class.
     */
    open fun getLayoutResId(): Int {
        return R.layout.v4_activity_one_panel
    }


    /**
     * Defaults to true, so intents without this extra show the toolbar.
     */
    private fun isNeedToolbar(): Boolean {
        return intent.getBooleanExtra(NEED_TOOLBAR_ARG, true)
    }

    private fun isToolbarOverlayModeEnabled(): Boolean {
        return intent.getBooleanExtra(TOOLBAR_OVERLAY_MODE_ARG, false)
    }

    /**
     * Creates the fragment named in the intent extras, passing the extras as its arguments.
     *
     * @return the fragment, or null if the intent names none
     */
    private fun fragmentArgsFromIntent(): Fragment? {
        var fragment: Fragment? = null
        var fragmentClassName: String? = null
        var intentAction: String? = null
        var fragmentArgs: Bundle? = null
        if (intent != null && intent.extras != null) {
            fragmentClassName = intent.extras.getString(FRAGMENT_CLASS_NAME_ARG)
            intentAction = intent.action
            fragmentArgs = intent.extras
        }
        // With no class name the method returns null and onCreate adds nothing.
        if (fragmentClassName != null) {
            // The extras bundle itself becomes the fragment arguments, with the action added to it
            // only when one is set.
            if (intentAction != null && fragmentArgs != null) {
                fragmentArgs.putString("intent_action", intentAction)
            }
            fragment = Fragment.instantiate(this, fragmentClassName, fragmentArgs)
        }
        return fragment
    }

    /**
     * Replace current fragment by new
     *
     * @param ignoreCurrFragment if need to replace current fragment
     */
    private fun setFragmentInPanel(fragment: Fragment, ignoreCurrFragment: Boolean = false) {
        try {
            val panel1 = supportFragmentManager.findFragmentByTag("panel1")
            // A new fragment goes in when the panel is empty, or always when ignoreCurrFragment is
            // true, as setFragment passes it.
            if (panel1 == null || ignoreCurrFragment) {
                supportFragmentManager
                        .beginTransaction()
                        .replace(R.id.fl_first_panel_container, fragment, "panel1")
                        .commit()
            }
        } catch (e: Exception) {
            // Any failure of the transaction, such as a commit after state is saved, is printed
            // and the panel keeps its current content.
            e.printStackTrace()
        }

    }

    override val toolbarLayout1: ToolbarLayoutView
        get() = findViewById(R.id.toolbar1) as ToolbarLayoutView

    // There is only one toolbar, so every toolbar layout is the first one
    override val toolbarLayout2: ToolbarLayoutView
        get() = toolbarLayout1

    override val toolbarLayout3: ToolbarLayoutView
        get() = toolbarLayout1

    override val toolbarLayout4: ToolbarLayoutView
        get() = toolbarLayout1

    override fun getToolbarsContainer(): View {
        return findViewById(R.id.toolbar_container)
    }

    override fun getToolbarShadow(): View {
        return findViewById(R.id.toolbar_shadow)
    }

    override fun setFragment(fragment: Fragment) {
        setFragmentInPanel(fragment, true)
    }

    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentByTag("panel1")
        if (fragment != null) {
            // The panel fragment gets the back press first; a true result from either interface
            // ends handling here.
            if (fragment is OnBackPressedInteraction && fragment.onBackPressed()) {
                return
            }
            if (fragment is BlackHoleV2_Fragment && fragment.onBackPressed()) {
                return
            }
        }

        // Reached only when no fragment consumed the press; the keyboard is hidden before the
        // default back handling.
        KeyboardHelper.hide(this)
        super.onBackPressed()
    }

    override val toolbar1: ToolbarLayoutView
        get() = findViewById(R.id.toolbar1) as ToolbarLayoutView

    override val oneToolbarContainer: View?
        get() = findViewById(R.id.toolbar_container)

    /**
     * The mode is ignored; both slots hold the single toolbar.
     */
    override fun getActualToolbarsByPanelMode(mode: RxPanelHelper.MODE): Array<ToolbarLayoutView> {
        return arrayOf(toolbar1, toolbar1)

    }

    override fun isToolbarsContainerVisible(): Boolean {
        return isToolbarsVisible
    }

    override fun forceShowToolbars() {
        // After a delay of 10, the flag is cleared so the guard in showToolbars passes and the
        // slide-in runs even when the toolbar was already marked visible.
        HandlerUtils.postDelayed(Runnable {
            isToolbarsVisible = false
            showToolbars()
        }, 10)
    }

    override fun showToolbars() {
        if (!isToolbarsVisible) {
            HandlerUtils.post(Runnable {
                isToolbarsVisible = true
                val toolbarContainer = oneToolbarContainer
                toolbarContainer?.animate()?.translationY(0f)?.setInterpolator(DecelerateInterpolator(2f))
            })
        }
    }

    override fun hideToolbars() {
        if (isToolbarsVisible) {
            HandlerUtils.post(Runnable {
                isToolbarsVisible = false
                val toolbarContainer = oneToolbarContainer
                // Slides the container up by its own height, moving it fully above its resting
                // place; showToolbars brings translationY back to 0.
                toolbarContainer?.animate()?.translationY(-toolbarContainer.height.toFloat())?.setInterpolator(AccelerateInterpolator(2f))
            })
        }
    }
}
