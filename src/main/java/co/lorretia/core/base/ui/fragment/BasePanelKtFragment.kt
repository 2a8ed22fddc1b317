/*
 * Base fragment for screens inside a multi-panel host, driven by Android lifecycle callbacks. On
 * attach it takes the host activity's panel and toolbar interfaces; in onCreateView it works out
 * its panel mode and the two toolbars for that mode. After the activity is created it decides
 * whether to run the inflateToolbar, loadToolbarsData and loadContentData hooks. Those hooks can
 * be re-run later through invalidateToolbar and invalidateContent.
 */
package co.lorretia.core.base.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import co.lorretia.core.interaction.ActualToolbarsInteraction
import co.lorretia.core.interaction.MultiPanelInteraction
import co.lorretia.core.interaction.OnBackPressedInteraction
import co.lorretia.core.interaction.PreloadContentInteraction
import co.lorretia.core.interaction.RxPanelHelper
import co.lorretia.core.interaction.RxPanelHelper.MODE
import co.lorretia.core.mvp.BasePresenter
import co.lorretia.core.mvp.BaseView
import co.lorretia.core.ui.base.fragment.BaseFragment
import co.lorretia.core.ui.view.ToolbarLayoutView
import co.lorretia.core.utils.ThemeUtils

abstract class BasePanelKtFragment<V: BaseView, P: BasePresenter<V>> : BaseFragment<V, P>(), BaseView, OnBackPressedInteraction {

    /**
     * Set only when the host activity implements MultiPanelInteraction, and cleared in onDetach,
     * so it is null outside attach–detach.
     */
    var panelInteraction: MultiPanelInteraction? = null
    private var actualToolbarsInteraction: ActualToolbarsInteraction? = null
    /**
     * Assigned in onCreateView; reading it or panelMode before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var currentPanelMode: RxPanelHelper.MODE
        private set
    /**
     * These flags start in the paused state and are always flipped together, so exactly one of
     * them is true.
     */
    private var onPanelResumed: Boolean = false
    private var onPanelPaused: Boolean = true
    protected var toolbar1: ToolbarLayoutView? = null
    protected var toolbar2: ToolbarLayoutView? = null

    /**
     * Read once when the fragment is constructed, so a later theme change does not update it.
     */
    protected val isThemeDark: Boolean = ThemeUtils.isDarkTheme()
    val panelMode: MODE
        get() = currentPanelMode

    /**
     * Back pressed in the host activity; a screen returns true when it consumed it.
     */
    open fun onActivityBackPressed(): Boolean = false

    /**
     * Lets subclasses override onActivityBackPressed instead; returning false leaves the back
     * press unconsumed.
     */
    override fun onBackPressed(): Boolean = onActivityBackPressed()

    override fun onSpecialEventCatch(mClass: Class<*>) {

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if(context is MultiPanelInteraction) {
            panelInteraction = context
        }
        if(context is ActualToolbarsInteraction) {
            actualToolbarsInteraction = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        panelInteraction = null
        actualToolbarsInteraction = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        try {
            currentPanelMode = RxPanelHelper.getPanelMode(this)
            // The host returns the toolbars for this mode, with index 0 going to toolbar1 and
            // index 1 to toolbar2. If the host lacks the interface, both stay null.
            val toolbars = actualToolbarsInteraction?.getActualToolbarsByPanelMode(currentPanelMode)
            toolbar1 = toolbars?.get(0)
            toolbar2 = toolbars?.get(1)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after activity creation, when the panel mode and panelInteraction have been set.
        onViewCreated()
    }

    // In the first portrait tablet panel, while panel 2 is shown, only preloadable content is loaded
    private fun onViewCreated() {
        // For example, in PORTRAIT_TABLET_PANEL_1 with panel 2 showing, the toolbar is not
        // touched. Content loads only if the screen implements PreloadContentInteraction and
        // isPreloadContent() is true.
        if (currentPanelMode == RxPanelHelper.MODE.PORTRAIT_TABLET_PANEL_1) {
           if(!(panelInteraction?.isPanel2Shown() as Boolean)) {
               inflateToolbar()
               loadToolbarsData()
               loadContentData()
           } else if(this is PreloadContentInteraction && this.isPreloadContent()) {
               loadContentData();
           }
        } else {
            inflateToolbar()
            loadToolbarsData()
            loadContentData()
        }
    }

    override fun onResume() {
        super.onResume()
        // When panel 2 covers portrait panel 1, the fragment is not marked as resumed.
        if(currentPanelMode == RxPanelHelper.MODE.PORTRAIT_TABLET_PANEL_1
                && panelInteraction?.isPanel2Shown() == true) {

        } else {
            onPanelResume()
        }
    }

    override fun onPause() {
        super.onPause()
        if(currentPanelMode == RxPanelHelper.MODE.PORTRAIT_TABLET_PANEL_1
                && panelInteraction?.isPanel2Shown() != true) {

        } else {
            onPanelPause()
        }
    }

    fun onPanelPause() {
        this.onPanelPaused = true
        this.onPanelResumed = false
    }

    fun onPanelResume() {
        this.onPanelResumed = true
        this.onPanelPaused = false
    }

    /**
     * Always reports the base loading as blocked. Content here is loaded through onViewCreated and
     * invalidateContent.
     */
    override fun isBaseLoadContentBlocked(): Boolean {
        return true
    }

    fun invalidateToolbar() {
        inflateToolbar()
        loadToolbarsData()
    }

    fun invalidateContent() {
        loadContentData()
    }

    override fun isUiBlockedForUpdates(): Boolean {

        panelInteraction?.let {
            // Panel 2 counts as shown only when it is visible and isPanel2Running() is false.
            // Example: the fragment is in panel 1 in portrait mode and panel 2 is shown and idle,
            // so updates are blocked. In HORIZONTAL_TABLET_PANEL_1 they are not.
            val panel2Shown = it.isPanel2Shown() && !it.isPanel2Running()
            val isInPanel1 = it.isFragmentInPanel1(this)
            return panel2Shown && isInPanel1
                    && currentPanelMode != MODE.HORIZONTAL_TABLET_PANEL_1
        }
        // With no host panel interaction, updates are never blocked.
        return false
    }
}
