/*
 * A toolbar view built on a collapsing app bar, with an optional tab strip, a current-workspace
 * avatar and a scroll-to-top button for the list inside the same layout. The constructor inflates
 * the layout, sets up tabs from app config, wires the scroll-to-top button, fills the avatar and
 * registers on the event bus. Attach and detach keep that bus registration paired through one
 * flag. The IToolbar methods forward to the inner Toolbar found by id, while a stored Theme tints
 * its navigation icon, background, menu icons and title. Tab changes from the strip or from
 * onPageSelected reach tabListener.
 */
package co.lorretia.nimbusnote.views

import android.app.Activity
import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import co.lorretia.core.bus.Bus
import co.lorretia.core.ui.view.ISlideToolbar
import co.lorretia.core.ui.view.IToolbar
import co.lorretia.core.ui.view.Theme
import co.lorretia.nimbusnote.fragment.workspace.list.WorkSpacesFragment
import co.lorretia.note.db.dao.DaoProvider
import co.lorretia.note.utils.AppConf
import co.lorretia.note.utils.Utils
import co.lorretia.note.utils.event_bus.WorkSpaceRefreshEvent
import co.lorretia.note.view.ObservableRecyclerView

import com.bvblogic.nimbusnote.R
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.tabs.TabLayout

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CollapsingTabsToolbarLayoutView : LinearLayout, IToolbar, ISlideToolbar, TabLayout.OnTabSelectedListener {
    /**
     * Last selected tab position, written by both onTabSelected and onPageSelected.
     */
    private var currTabIndex = 0
    private var theme: Theme? = null
    /**
     * CLASSIC shows the workspace avatar; COMPAT hides it and turns invalidateAvatar into a no-op.
     */
    enum class Mode{CLASSIC, COMPAT}
    private var mode: Mode = Mode.CLASSIC

    /**
     * Inflation must come first, because every later step looks its views up with findViewById;
     * setting registered after Bus.register stops the first onAttachedToWindow from registering
     * twice.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        LayoutInflater.from(context).inflate(R.layout.view_collapsing_toolbar_tabs_layout, this, true)
        iniTabsMode()
        iniFastSchoolToTop()
        invalidateAvatar()
        Bus.register(this)
        registered = true
    }

    /**
     * Property initializers run before the secondary constructor body, so this false is set before
     * the constructor sets it to true and does not overwrite it.
     */
    private var registered = false

    /**
     * Registers again only after an earlier detach; the avatar is refreshed because refresh events
     * sent while unregistered were missed.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!registered) {
            Bus.register(this)
            registered = true
            invalidateAvatar()
        }
    }

    override fun onDetachedFromWindow() {
        if (registered) {
            Bus.unregister(this)
            registered = false
        }
        super.onDetachedFromWindow()
    }

    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, set: AttributeSet?) : this(context, set, 0)
    /**
     * Returns null when no toolbar_custom view exists, which turns every ?. caller below into a
     * no-op.
     */
    private fun getToolbar() : Toolbar? = findViewById(com.taldevo.backup.R.id.toolbar_custom)

    /**
     * Delivered on the main thread because the handler changes views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: WorkSpaceRefreshEvent) { invalidateAvatar() }

    /**
     * Reads the current workspace from the DAO; with none nothing changes, an offline one hides
     * the avatar, and any other fills it with title, avatar URL and logo colour, and makes a tap
     * open the workspaces screen.
     */
    private fun invalidateAvatar() {
        if(mode == Mode.COMPAT) return
        val current = DaoProvider.getWorkSpaceDao().current
        current?.let {
            if (it.isOffline) {
                findViewById<AvatarView>(R.id.av_avatar).visibility = View.GONE
            } else {
                findViewById<AvatarView>(R.id.av_avatar).visibility = View.VISIBLE
                findViewById<AvatarView>(R.id.av_avatar).invalidateView(it.title,
                    it.avatarUrl, it.logoColorInt, it.useDefLogoTextColor())
                findViewById<AvatarView>(R.id.av_avatar).setOnClickListener(OnClickListener {
                    val activity: Activity? = context as Activity?
                    activity?.startActivity(WorkSpacesFragment.getIntent(activity))
                })
            }
        }
    }

    /**
     * Only sets visibility: switching to CLASSIC shows the avatar even for an offline workspace
     * until invalidateAvatar runs again.
     */
    fun setVisibleMode(mode: Mode){
        this.mode = mode
        when(mode){
            Mode.CLASSIC -> { findViewById<AvatarView>(R.id.av_avatar).visibility = View.VISIBLE }
            Mode.COMPAT -> { findViewById<AvatarView>(R.id.av_avatar).visibility = View.GONE }
            else->{/* NOP */}
        }
    }

    private fun iniFastSchoolToTop() {
        findViewById<ControllingAppBarLayout>(R.id.appbar).setListener(object : ControllingAppBarLayout.StateListener {
            override fun onChangeState(state: ControllingAppBarLayout.State) {
                when (state) {
                    // translationY is in pixels: collapsing pushes the button 200px down,
                    // expanding brings it back to 1px.
                    ControllingAppBarLayout.State.COLLAPSED -> findViewById<AppCompatImageView>(R.id.ib_scroll_top_container).animate().translationY(200f).start()
                    ControllingAppBarLayout.State.EXPANDED -> findViewById<AppCompatImageView>(R.id.ib_scroll_top_container).animate().translationY(1f).start()
                    else -> {}
                }
            }
        })
        // The button's visibility follows the last visible item: 29 keeps it hidden, 30 or more
        // shows it.
        findViewById<ObservableRecyclerView>(R.id.rv_list).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val layoutManager = findViewById<ObservableRecyclerView>(R.id.rv_list).layoutManager
                var lastVisible: Int = 0
                if (layoutManager is LinearLayoutManager) {
                    lastVisible = layoutManager.findLastVisibleItemPosition()
                }
                // A staggered grid reports one last position per span; the largest wins, e.g.
                // spans reporting 41 and 38 give 41.
                if (layoutManager is StaggeredGridLayoutManager) {
                    val into = IntArray(layoutManager.spanCount)
                    layoutManager.findLastVisibleItemPositions(into)
                    lastVisible = into.maxOrNull() ?: 0
                }
                val viewById = findViewById<AppCompatImageView>(R.id.ib_scroll_top_container)
                if (viewById != null) viewById.visibility = if (lastVisible < 30) View.GONE else View.VISIBLE
            }
        })
        findViewById<AppCompatImageView>(R.id.ib_scroll_top_container).setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                // Jump near the top first so the smooth scroll stays short
                try {
                    val layoutManager = findViewById<ObservableRecyclerView>(R.id.rv_list).layoutManager
                    var lastVisible: Int = 0
                    if (layoutManager is LinearLayoutManager) {
                        lastVisible = layoutManager.findLastVisibleItemPosition()
                    }
                    if (layoutManager is StaggeredGridLayoutManager) {
                        val into = IntArray(layoutManager.spanCount)
                        layoutManager.findLastVisibleItemPositions(into)
                        lastVisible = into.maxOrNull() ?: 0
                    }
                    // Past item 20 the list jumps straight to 20, so with item 150 visible the
                    // smooth scroll covers 20 items instead of 150; a failure here is swallowed so
                    // the smooth scroll still runs.
                    if (lastVisible > 20) {findViewById<ObservableRecyclerView>(R.id.rv_list).scrollToPosition(20) }
                } catch (ignored: Exception) {}
                // Posted so the smooth scroll starts after the layout pass caused by the jump.
                findViewById<ObservableRecyclerView>(R.id.rv_list).post(object : Runnable {
                    override fun run() { findViewById<ObservableRecyclerView>(R.id.rv_list).smoothScrollToPosition(0) }
                })
            }
        })
    }

    /**
     * Read once at construction. The 48dp expanded-title bottom margin leaves room for the visible
     * tab strip; without tabs the margin drops to 16dp and the listener is removed.
     */
    private fun iniTabsMode() {
        if (AppConf.get().isNeedToShowNotesFavoritesBar) {
            findViewById<TabLayout>(R.id.tab_layout).visibility = View.VISIBLE
            findViewById<TabLayout>(R.id.tab_layout).addOnTabSelectedListener(this)
            findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar_layout).expandedTitleMarginBottom = Utils.dp2px(resources, 48f).toInt()
        } else {
            findViewById<TabLayout>(R.id.tab_layout).visibility = View.GONE
            findViewById<TabLayout>(R.id.tab_layout).removeOnTabSelectedListener(this)
            findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar_layout).expandedTitleMarginBottom = Utils.dp2px(resources, 16f).toInt()
        }
    }

    /**
     * Meant for an outside pager. Selecting the tab goes through the TabLayout listeners, so
     * onTabSelected can forward the same position a second time.
     */
    fun onPageSelected(position: Int) {
        currTabIndex = position
        tabListener?.onChoicePage(position)
        findViewById<TabLayout>(R.id.tab_layout).getTabAt(position)?.select()
        // Scrolls the strip in proportion to position, e.g. width 1000, position 1 and childCount
        // 3 give 1000 * 1/2 = 500.
        findViewById<TabLayout>(R.id.tab_layout).scrollTo(
            (findViewById<TabLayout>(R.id.tab_layout).width * (position.toDouble() / (findViewById<TabLayout>(R.id.tab_layout).childCount - 1))).toInt(), 0)
    }

    /**
     * Animates the app bar to expanded or collapsed and passes a block that sets coordinator
     * scrolling to match; INVISIBLE hides the panel but keeps its space.
     */
    override fun setSlideEnabled(enable: Boolean) {
        findViewById<ControllingAppBarLayout>(R.id.appbar).swishToState(if (enable) ControllingAppBarLayout.State.EXPANDED else ControllingAppBarLayout.State.COLLAPSED) {
            findViewById<ControllingCoordinatorLayout>(R.id.coordinator).setAllowForScroll(enable)
            if (!enable) findViewById<LinearLayout>(R.id.rl_expanded_panel).visibility = View.INVISIBLE else findViewById<LinearLayout>(R.id.rl_expanded_panel).visibility = View.VISIBLE
        }
    }

    /**
     * Both calls do nothing, so callers cannot add views through the interface or clear the
     * inflated layout with removeAllViews.
     */
    override fun addView(layoutParams: ViewGroup.LayoutParams, view: View) { }

    override fun removeAllViews() { }

    /**
     * The overloads turn resource ids into drawables and lambdas into ClickListener wrappers, and
     * all of them end in setNavigation(Drawable) and setNavigationListener(ClickListener).
     */
    override fun setNavigation(icoResId: Int) {
        setNavigation(ContextCompat.getDrawable(context, icoResId))
    }

    override fun setNavigation(icoResId: Int, listener: (() -> Unit)?) {
        setNavigation(ContextCompat.getDrawable(context, icoResId), listener)
    }

    override fun setNavigation(icoResId: Int, listener: IToolbar.ClickListener) {
        setNavigation(ContextCompat.getDrawable(context, icoResId), listener)
    }

    override fun setNavigation(ico: Drawable?, listener: IToolbar.ClickListener) {
        setNavigation(ico)
        setNavigationListener(listener)
    }

    override fun setNavigation(ico: Drawable?, listener: (() -> Unit)?) {
        setNavigation(ico, object : IToolbar.ClickListener {
            override fun onClick() { listener?.invoke() }
        })
    }

    /**
     * Sets the current icon again so it is re-tinted, then wraps the lambda; a null lambda gives a
     * listener that does nothing.
     */
    override fun setNavigationListener(listener: (() -> Unit)?) {
        setNavigation(getToolbar()?.navigationIcon)
        setNavigationListener(object : IToolbar.ClickListener {
            override fun onClick() { listener?.invoke() }
        })
    }

    /**
     * Tinting has to follow the assignment because it reads the icon back from the toolbar.
     */
    override fun setNavigation(ico: Drawable?) {
        getToolbar()?.navigationIcon = ico
        invalidateNavigationColor()
    }

    override fun setNavigationListener(listener: IToolbar.ClickListener) {
        getToolbar()?.setNavigationOnClickListener(object : OnClickListener{
            override fun onClick(v: View?) {
                listener.onClick()
            }
        })
    }

    /**
     * Clearing first keeps repeated calls from stacking items; new icons are tinted, and the !!
     * throws if the toolbar is missing.
     */
    override fun setMenu(menu: Int): Menu {
        clearMenu()
        getToolbar()?.inflateMenu(menu)
        invalidateIconsColor()
        return getToolbar()?.menu!!
    }

    override fun setMenu(menu: Int, listener: IToolbar.MenuListener): Menu {
        clearMenu()
        getToolbar()?.inflateMenu(menu)
        invalidateIconsColor()
        setMenuListener(listener)
        return getToolbar()?.menu!!
    }

    override fun getMenu(): Menu? {
        return getToolbar()?.menu
    }

    override fun setMenuListener(listener: IToolbar.MenuListener) {
        getToolbar()?.setOnMenuItemClickListener(listener)
    }

    override fun clearMenu() {
        getToolbar()?.menu?.clear()
    }

    override fun setTitle(titleResId: Int) {
        setTitle(context.getString(titleResId))
    }

    /**
     * Both views get the title, so it shows in the expanded and the collapsed state.
     */
    override fun setTitle(title: String) {
        findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar_layout).title = title
        getToolbar()?.title = title
    }

    /**
     * Stored before the invalidate calls because each returns early while theme is null; icons and
     * menus set before any theme stay untinted until this runs.
     */
    override fun setTheme(theme: Theme) {
        this.theme = theme
        invalidateNavigationColor()
        invalidateToolbarBarColor()
        invalidateIconsColor()
        invalidateTitleColor()
    }

    /**
     * Background setters are ignored; the toolbar colour comes only from the Theme.
     */
    override fun setBackgroundColor(color: Int) {

    }

    override fun setBackgroundResource(resid: Int) {

    }

    /**
     * Clears the icon but still installs a click listener whose lambda is null, so taps do
     * nothing.
     */
    override fun clearNavigation() {
        setNavigation(null as Drawable?, null as (() -> Unit)?)
    }

    /**
     * 0 when the toolbar is missing, and also before it is laid out.
     */
    override fun getToolbarHeight(): Int {
        return getToolbar()?.height ?: 0
    }

    override fun getToolbarView(): View? {
        return getToolbar()
    }

    /**
     * Only the avatar is refreshed; theme colours are not re-applied here.
     */
    override fun invalidateToolbar() {
        invalidateAvatar()
    }

    interface TabListener {
        fun onChoicePage(pos: Int)
    }
    /**
     * Receives every tab change from the strip and from onPageSelected.
     */
    var tabListener: TabListener? = null
    override fun onTabSelected(tab: TabLayout.Tab) {
        currTabIndex = tab.position
        tabListener?.onChoicePage(currTabIndex)
    }
    override fun onTabUnselected(tab: TabLayout.Tab) {}
    override fun onTabReselected(tab: TabLayout.Tab) {}


    /**
     * SRC_ATOP keeps the icon's shape and paints it in the theme colour; the icon is assigned
     * again so the toolbar shows the filtered drawable.
     */
    private fun invalidateNavigationColor() {
        val theme = theme ?: return
        val icoNav = getToolbar()?.navigationIcon ?: return
        icoNav.setColorFilter(ContextCompat.getColor(context, theme.iconsColor), PorterDuff.Mode.SRC_ATOP)
        getToolbar()?.navigationIcon = icoNav
    }

    private fun invalidateToolbarBarColor() {
        val theme = theme ?: return
        val resources = context.resources
        getToolbar()?.setBackgroundColor(resources.getColor(theme.toolbarColor))
    }

    /**
     * Items without icons are skipped, and an error on one item is swallowed so the remaining
     * items are still tinted.
     */
    private fun invalidateIconsColor() {
        val theme = theme ?: return
        val menu = getMenu()
        menu?.let {
            val iconColor = ContextCompat.getColor(context, theme.iconsColor)
            for (i in 0 until it.size()) {
                try {
                    val item = it.getItem(i)
                    item?.icon?.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP)
                } catch (ignored: Exception) {}
            }
        }
    }

    /**
     * Only the Toolbar title is coloured; the CollapsingToolbarLayout title keeps its own colours.
     */
    private fun invalidateTitleColor() {
        val theme = theme ?: return
        val resources = context.resources
        getToolbar()?.setTitleTextColor(resources.getColor(theme.titleColor))
    }
}
