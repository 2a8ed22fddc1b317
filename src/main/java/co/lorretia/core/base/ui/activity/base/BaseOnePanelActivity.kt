/*
 * Hosts one fragment in a single panel container and manages one shared toolbar container.
 * getStartIntent packs a fragment class name, and optionally a toolbar flag, into an intent.
 * onCreate sets the layout and applies the toolbar and overlay flags. It then instantiates the
 * fragment, passing it the intent extras as arguments. The fragment is tagged "panel1", the tag
 * that setFragmentInPanel, getPanel1Fragment and onBackPressed look up. Showing and hiding the
 * toolbars go through posted runnables that update a visibility flag and slide the container.
 */
package co.lorretia.core.base.ui.activity.base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator

import androidx.fragment.app.Fragment

import co.lorretia.core.R
import co.lorretia.core.interaction.ActualToolbarsInteraction
import co.lorretia.core.interaction.OnBackPressedInteraction
import co.lorretia.core.interaction.OneToolbarInteraction
import co.lorretia.core.interaction.RxPanelHelper
import co.lorretia.core.interaction.SetFragmentInteraction
import co.lorretia.core.interaction.ToolbarInteraction
import co.lorretia.core.interaction.ToolbarShadowInteraction
import co.lorretia.core.interaction.ToolbarsStateInteraction
import co.lorretia.core.ui.base.activity.BaseActivity
import co.lorretia.core.ui.base.fragment.BaseFragment
import co.lorretia.core.ui.view.ToolbarLayoutView
import co.lorretia.core.utils.HandlerUtils
import co.lorretia.nimbusnote.activities.base.OnePanelActivity

abstract class BaseOnePanelActivity :
    BaseActivity(),
    OneToolbarInteraction ,
    ToolbarInteraction,
    ToolbarShadowInteraction,
    SetFragmentInteraction,
    ActualToolbarsInteraction,
    ToolbarsStateInteraction {

    companion object {
        val FRAGMENT_CLASS_NAME_ARG = "fragment_class_name_arg"
        val INTENT_ACTION = "com.taldevo.nimbusnote.OPEN_FRAGMENT"
        val NEED_TOOLBAR_ARG = "need_toolbar_arg"
        val TOOLBAR_OVERLAY_MODE_ARG = "toolbar_overlay_mode_arg"

        @JvmStatic
        fun getStartIntent(context: Context, fragmentClass: Class<*>): Intent {
            // The intent targets the app's one-panel activity, as this class is abstract; onCreate
            // reads the fragment class name back from the extras.
            val intent = Intent(context, OnePanelActivity::class.java)
            intent.putExtra(FRAGMENT_CLASS_NAME_ARG, fragmentClass.name)
            intent.action = INTENT_ACTION
            return intent
        }

        /**
         * Also stores needToolbar; when the extra is absent, as with the two-argument overload,
         * onCreate treats it as true.
         */
        @JvmStatic
        fun getStartIntent(context: Context, fragmentClass: Class<*>, needToolbar: Boolean): Intent {
            val intent = Intent(context, OnePanelActivity::class.java)
            intent.putExtra(FRAGMENT_CLASS_NAME_ARG, fragmentClass.name)
            intent.putExtra(NEED_TOOLBAR_ARG, needToolbar)
            intent.action = INTENT_ACTION
            return intent
        }
    }

    /**
     * Records whether the toolbar container was last slid into view; showToolbars and hideToolbars
     * check it to skip animating toward the state it already has.
     */
    private var isToolbarsVisible = true

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before the toolbar views below are looked up by ID.
        setContentView(layoutResId)
        val fragment = fragmentArgsFromIntent()
        val needToolbar = intent.getBooleanExtra(NEED_TOOLBAR_ARG, true)
        // Overlay mode defaults to on but is forced off without a toolbar: needToolbar false gives
        // false whatever the overlay extra says.
        val overlayMode: Boolean = needToolbar && intent.getBooleanExtra(TOOLBAR_OVERLAY_MODE_ARG, true)

        setToolbarEnabled(needToolbar)
        toolbarOverlayMode(overlayMode)

        // A freshly instantiated fragment is never added yet; setFragmentInPanel still skips the
        // replace when a panel1 fragment already exists, such as one the fragment manager
        // restored.
        if (fragment != null && !fragment.isAdded) {
            setFragmentInPanel(fragment)
        }
    }

    fun toolbarOverlayMode(enabled: Boolean) {
        findViewById<View>(R.id.toolbarOverlayModeView)?.visibility = if (enabled) View.VISIBLE else View.GONE
    }

    fun setToolbarEnabled(enabled: Boolean) {
        toolbarsContainer?.let { it.visibility = if (enabled) View.VISIBLE else View.GONE }
        // The shadow follows the container, so no shadow is left showing without a toolbar.
        toolbarShadow?.let { it.visibility = if (enabled) View.VISIBLE else View.GONE }
    }

    /**
     * Subclasses may supply another layout; the lookups here expect it to hold the panel container
     * and toolbar views by these IDs.
     */
    open val layoutResId: Int
        get() = R.layout.v4_activity_one_panel

    /**
     * Returns null when the extras carry no class name; otherwise all extras plus the intent
     * action, under "intent_action", become the fragment's arguments.
     */
    private fun fragmentArgsFromIntent(): Fragment? {
        var fragmentClassName: String? = null
        var action: String? = null
        var args: Bundle? = null
        val intent = intent

        if (intent != null) {
            val bundle = intent.extras
            if (bundle != null) {
                fragmentClassName = bundle.getString(FRAGMENT_CLASS_NAME_ARG)
                action = getIntent().action
                // A copy, so adding the action leaves the intent's own extras unchanged.
                args = Bundle(bundle)
            }
        }

        if (fragmentClassName != null) {
            if (action != null && args != null) {
                args.putString("intent_action", action)
            }
            // Fragment.instantiate creates the class by name through its public no-argument
            // constructor.
            val fr = Fragment.instantiate(this, fragmentClassName)
            fr.arguments = args
            return fr
        }
        return null
    }

    /**
     * With ignoreCurrFragment false this only fills an empty panel; true replaces whatever panel1
     * holds. Exceptions from the transaction, such as committing after state was saved, are
     * printed and swallowed.
     */
    open fun setFragmentInPanel(fragment: Fragment, ignoreCurrFragment: Boolean = false) {
        try {
            if (supportFragmentManager.findFragmentByTag("panel1") == null || ignoreCurrFragment) {
                supportFragmentManager.beginTransaction().replace(R.id.fl_first_panel_container, fragment, "panel1").commit()
                updateStatusBarColor(fragment)
            }
        } catch (ignored: Exception) {
            ignored.printStackTrace()
        }
    }

    protected fun getPanel1Fragment(): Fragment? {
        return supportFragmentManager.findFragmentByTag("panel1")
    }

    override fun getToolbarLayout1(): ToolbarLayoutView? = findViewById<ToolbarLayoutView>(R.id.toolbar1)
    /**
     * All four toolbar slots resolve to the single toolbar1 view.
     */
    override fun getToolbarLayout2() = toolbarLayout1
    override fun getToolbarLayout3() = toolbarLayout1
    override fun getToolbarLayout4() = toolbarLayout1

    override fun getToolbarsContainer() = findViewById<View>(R.id.toolbar_container)

    override fun getToolbarShadow() = findViewById<View>(R.id.toolbar_shadow)

    /**
     * Always replaces the panel fragment, unlike the startup path, which keeps an existing one.
     */
    override fun setFragment(fragment: Fragment) = setFragmentInPanel(fragment = fragment, ignoreCurrFragment = true)

    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentByTag("panel1")
        // The panel fragment gets the back press first when it implements
        // OnBackPressedInteraction; only if it returns false, or there is no such fragment, does
        // the default behaviour run.
        if (fragment == null || fragment !is OnBackPressedInteraction || !(fragment as OnBackPressedInteraction).onBackPressed()) {
            super.onBackPressed()
        }
    }

    override fun isTranslucentActivity(): Boolean = false

    override fun getToolbar1() = findViewById<View>(R.id.toolbar1) as ToolbarLayoutView

    override fun getOneToolbarContainer() = findViewById<View>(R.id.toolbar_container)

    /**
     * The same toolbar fills both entries for every panel mode.
     */
    override fun getActualToolbarsByPanelMode(mode: RxPanelHelper.MODE) = arrayOf(toolbar1, toolbar1)

    override fun isToolbarsContainerVisible() = isToolbarsVisible

    /**
     * Clearing the flag inside the runnable, 10 ms later, defeats the early return in
     * showToolbars, so the slide-in runs even when the flag already says visible.
     */
    override fun forceShowToolbars() {
        HandlerUtils.postDelayed(Runnable {
            isToolbarsVisible = false
            showToolbars()
        }, 10)
    }

    override fun showToolbars() {
        // Does nothing when the toolbars are already visible. The flag changes only
        // when the posted runnable runs.
        if (isToolbarsVisible) return
        HandlerUtils.post(Runnable {
            isToolbarsVisible = true
            oneToolbarContainer?.let {
                // Translation 0 returns the container to its laid-out position.
                val animator = it.animate().translationY(0f)
                animator.interpolator = DecelerateInterpolator(2f)
            }
        })
    }

    override fun hideToolbars() {
        if (!isToolbarsVisible) return
        HandlerUtils.post(Runnable {
            isToolbarsVisible = false
            oneToolbarContainer?.let {
                // Shifts the container up by its own height, so it sits just above its laid-out
                // position.
                val animator = it.animate().translationY(-it.height.toFloat())
                animator.interpolator = AccelerateInterpolator(2f)
            }
        })
    }

    /**
     * Only BaseFragment instances get their status bar icon colour refreshed; other fragments are
     * left as they are.
     */
    private fun updateStatusBarColor(fragment: Fragment?) {
        if (fragment is BaseFragment<*, *>) {
            fragment.refreshStatusBarIconsColor()
        }
    }

}
