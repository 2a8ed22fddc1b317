/*
 * Base fragment for a multi-panel layout. On attach it takes the panel and toolbar callbacks from
 * its host, and it clears them on detach. While creating its view it resolves its panel mode and
 * two toolbars. After the activity is created it loads toolbar and content data, depending on
 * whether a second panel covers it. Resume and pause update two flags, and migration events reload
 * everything.
 */
package co.lorretia.nimbusnote.fragment

import ablack13.blackhole_core.interaction.OnBackPressedInteraction
import ablack13.blackhole_core.mvp.BaseView

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import co.lorretia.note.app.App
import com.taldevo.nimbusnote.material.v3.utils.ThemeUtils
import com.taldevo.nimbusnote.material.v4.architecture.BasePanelPresenter
import com.taldevo.nimbusnote.material.v4.db.migration.MigrationManager
import com.taldevo.nimbusnote.material.v4.interactions.ActualToolbarsInteraction
import com.taldevo.nimbusnote.material.v4.interactions.MultiPanelInteraction
import com.taldevo.nimbusnote.material.v4.interactions.PreloadContentInteraction
import com.taldevo.nimbusnote.material.v4.rx.RxPanelHelper
import com.taldevo.nimbusnote.material.v4.ui.fragments.BaseFragment
import com.taldevo.nimbusnote.material.v4.ui.views.ToolbarLayoutView

abstract class BasePanelKtFragment<V : BaseView, P : BasePanelPresenter<V>> : BaseFragment<V, P>(), BaseView, OnBackPressedInteraction {

    /**
     * Set once in onCreateView; reading it earlier, or after getPanelMode threw, raises
     * UninitializedPropertyAccessException.
     */
    lateinit var currentPanelMode: RxPanelHelper.MODE
        private set
    internal var panelInteraction: MultiPanelInteraction? = null
    /**
     * onPanelPause and onPanelResume always set these two flags to opposite values; the fragment
     * starts as paused.
     */
    private var onPanelPaused = true
    private var onPanelResumed: Boolean = false
    protected var toolbar1: ToolbarLayoutView? = null
    protected var toolbar2: ToolbarLayoutView? = null
    private var actualToolbarsInteraction: ActualToolbarsInteraction? = null

    protected val isThemeDark = ThemeUtils.isDarkTheme()

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is MultiPanelInteraction) {
            panelInteraction = context
        }
        if (context is ActualToolbarsInteraction) {
            actualToolbarsInteraction = context
        }
    }


    override fun onDetach() {
        super.onDetach()
        panelInteraction = null
        actualToolbarsInteraction = null
    }

    val panelMode: RxPanelHelper.MODE
        get() = currentPanelMode

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        try {
            // Failures are logged and swallowed so view creation continues; if the mode lookup
            // itself fails, currentPanelMode stays unset.
            currentPanelMode = RxPanelHelper.getPanelMode(this)
            val actualToolbars = actualToolbarsInteraction?.getActualToolbarsByPanelMode(this.currentPanelMode)

            // The host list needs at least two entries; a shorter list throws here and leaves the
            // remaining toolbar null.
            toolbar1 = actualToolbars?.get(0)
            toolbar2 = actualToolbars?.get(1)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * This runs after onCreateView, so currentPanelMode is set when onViewCreated reads it.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        onViewCreated()
    }

    private fun onViewCreated() {
        // Ensures the app database is initialised before the toolbar and content loads below.
        if (!App.isDbInitialized()) {
            App.initializeDB(activity?.applicationContext)
        }

        if (currentPanelMode == RxPanelHelper.MODE.PORTRAIT_TABLET_PANEL_1) {
            // if second panel are shown, we should wait to panel disappear
            if (!(panelInteraction?.isPanel2Shown as Boolean)) {
                inflateToolbar()
                loadToolbarsData()
                loadContentData()
            } else if (this is PreloadContentInteraction) {
                val preloadContent = this as PreloadContentInteraction
                if (!preloadContent.isPreloadContent) {
                    return
                }
                loadContentData()
            }

        } else {
            inflateToolbar()
            loadToolbarsData()
            loadContentData()
        }
    }

    override fun onResume() {
        super.onResume()
        // In portrait panel-1 mode, a covered fragment is not marked resumed until onPanelResume
        // is called directly.
        if (currentPanelMode == RxPanelHelper.MODE.PORTRAIT_TABLET_PANEL_1) {

            if (panelInteraction?.isPanel2Shown == true) {
                return
            }
        }

        onPanelResume()
    }

    override fun onPause() {
        super.onPause()
        // This check is the inverse of onResume: in portrait panel-1 mode, the fragment is marked
        // paused only while panel 2 is shown.
        if (currentPanelMode == RxPanelHelper.MODE.PORTRAIT_TABLET_PANEL_1) {

            if (panelInteraction?.isPanel2Shown != true) {
                return
            }
        }

        onPanelPause()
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
     * invalidateToolbar repeats the toolbar steps of onViewCreated, and invalidateContent repeats
     * its content step.
     */
    fun invalidateToolbar() {
        inflateToolbar()
        loadToolbarsData()
    }

    fun invalidateContent() {
        loadContentData()
    }

    /**
     * True only when panel 2 is shown but not running, this fragment sits in panel 1, and the mode
     * is not horizontal panel 1. For example, shown=true, running=false, in panel 1, portrait mode
     * gives true; with no host it gives false.
     */
    override fun isUiBlockedForUpdates(): Boolean {
        return if (panelInteraction == null) {
            false
        } else {
            val isPanel2Running = panelInteraction!!.isPanel2Shown && !panelInteraction!!.isPanel2Running
            val isInPanel1 = panelInteraction!!.isFragmentInPanel1(this)
            isPanel2Running && isInPanel1 && panelMode != RxPanelHelper.MODE.HORIZONTAL_TABLET_PANEL_1
        }
    }

    override fun onSpecialEventCatch(mClass: Class<*>) {
        // Classes are compared by name, not identity; a match reloads the toolbar and the content.
        if (mClass.name == MigrationManager::class.java.name) {
            invalidateToolbar()
            invalidateContent()
        }
    }

    /**
     * Always reports base content loading as blocked.
     */
    override fun isBaseLoadContentBlocked(): Boolean {
        return true
    }
}
