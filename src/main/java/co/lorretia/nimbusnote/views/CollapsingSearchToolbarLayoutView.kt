/*
 * Hosts a collapsing app bar whose search bar, workspace avatar and scroll-to-top button are wired
 * up once at construction from an inflated layout. Tapping the search bar makes setSearch fade in
 * a search toolbar and collapse the app bar through setSlideEnabled, and whether search counts as
 * on is read back from that toolbar's alpha. The workspace avatar is rebuilt from the current
 * workspace on construction, on attach, on each WorkSpaceRefreshEvent from the Bus and on
 * invalidateToolbar. Theme colors are stored by setTheme and reapplied by the invalidate helpers,
 * which do nothing until a theme is set.
 */
package co.lorretia.nimbusnote.views

import android.animation.Animator
import android.app.Activity
import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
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
import co.lorretia.core.ui.view.ISearchToolbar
import co.lorretia.core.ui.view.ISlideToolbar
import co.lorretia.core.ui.view.IToolbar
import co.lorretia.core.ui.view.Theme
import co.lorretia.core.utils.KeyboardHelper
import co.lorretia.nimbusnote.fragment.workspace.list.WorkSpacesFragment
import co.lorretia.note.db.dao.DaoProvider
import co.lorretia.note.utils.event_bus.WorkSpaceRefreshEvent
import co.lorretia.note.view.ObservableRecyclerView
import co.lorretia.note.view.SearchToolBarView

import com.bvblogic.nimbusnote.R

import kotlinx.android.synthetic.main.view_collapsing_search_toolbar_layout.view.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import java.util.Locale

/**
 * Collapsing app bar with a workspace avatar, a tap-to-open search toolbar and a scroll-to-top
 * button. It registers itself on the Bus while attached to a window so workspace refresh events update the
 * avatar.
 */
class CollapsingSearchToolbarLayoutView @JvmOverloads constructor(
        c: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
) : ISearchToolbar, ISlideToolbar,
        LinearLayout(c, attrs, defStyleAttr) {
    /**
     * Receives typed queries from the search view, a null query when search closes, and the new
     * state after each real search on/off change.
     */
    var listener: ISearchToolbar.Callback? = null

    /**
     * Last title passed to setTitle, used to build the default search hint.
     */
    private var toolbarTitle: String = ""
    /**
     * Explicit hint from setHint; while empty, the hint property falls back to the formatted
     * title.
     */
    private var hintTitle: String = ""

    // Falls back to a "search <title>" hint when no explicit hint was set
    private val hint: String get() = hintTitle.ifEmpty { context.getString(co.lorretia.core.R.string.search_formatted, toolbarTitle.lowercase(Locale.getDefault())) }

    /**
     * Looked up anew on each access rather than cached, so every caller must handle a null
     * toolbar.
     */
    private val toolbar: Toolbar? get() =
        @Suppress("DEPRECATION")
        findViewById(com.taldevo.backup.R.id.toolbar_custom)

    private var menu: Int? = null
    /**
     * Null until setTheme is called; each invalidate helper returns early while it is null.
     */
    private var theme: Theme? = null

    init {
        // Must run first, because the setup calls below reach child views through the synthetic
        // layout accessors.
        LayoutInflater.from(context).inflate(R.layout.view_collapsing_search_toolbar_layout, this, true)
        iniFastSchoolToTop()
        iniSearchToolbar()
        invalidateAvatar()
        toolbar?.navigationIcon?.setVisible(false, false)
    }

    override fun addView(layoutParams: ViewGroup.LayoutParams?, view: View?) {
        // do nothing
    }

    override fun removeAllViews() {
        // do nothing
    }

    /**
     * Registration is paired with unregistering in onDetachedFromWindow, so refresh events only
     * reach an attached view, and the avatar is refreshed to catch workspace changes made while
     * detached.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        Bus.register(this)

        invalidateAvatar()
    }

    override fun onDetachedFromWindow() {
        Bus.unregister(this)
        super.onDetachedFromWindow()
    }

    /**
     * Delivered on the main thread because the handler changes view visibility and click
     * listeners.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: WorkSpaceRefreshEvent) {
        invalidateAvatar()
    }

    /**
     * An offline workspace hides the avatar, any other workspace shows and redraws it, and with no
     * current workspace the visibility is left as it was.
     */
    private fun invalidateAvatar() {
        val ws = DaoProvider.getWorkSpaceDao().current

        when {
            ws?.isOffline() == true -> {
                av_avatar.visibility = GONE
            }

            ws != null -> {
                av_avatar.visibility = VISIBLE
                val title = ws.title
                val avatarUrl = ws.avatarUrl
                val logoColorInt = ws.logoColorInt
                val useDefLogoTextColor = ws.useDefLogoTextColor()
                av_avatar.invalidateView(title, avatarUrl, logoColorInt, useDefLogoTextColor)
                // Expects the view's context to be an Activity, since it starts the workspaces
                // screen from it.
                av_avatar.setOnClickListener {
                    (this@CollapsingSearchToolbarLayoutView.context as Activity?)?.apply {
                        startActivity(WorkSpacesFragment.getIntent(this))
                    }
                }
            }
        }
    }

    /**
     * Links the scroll-to-top button to two signals: app bar state moves it out of view or back,
     * and list position decides whether it is shown.
     */
    private fun iniFastSchoolToTop() {
        appbar.listener = object : ControllingAppBarLayout.StateListener {
            override fun onChangeState(state: ControllingAppBarLayout.State) {
                when (state) {
                    ControllingAppBarLayout.State.COLLAPSED -> {
                        // Moves the button 200 pixels down when the bar collapses; states other
                        // than COLLAPSED and EXPANDED leave it where it is.
                        ib_scroll_top_container.animate()
                                .translationY(200F)
                                .start()
                    }

                    ControllingAppBarLayout.State.EXPANDED -> {
                        ib_scroll_top_container.animate()
                                .translationY(1F)
                                .start()
                    }

                    else -> {
                    }
                }
            }

        }

        // Shows the button only once the list is scrolled far enough: for example, with the last
        // visible item at 45 it shows, while at 12 it stays hidden.
        rv_list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val rv = findViewById<ObservableRecyclerView>(R.id.rv_list)
                var lastPosition = 0
                val lastPositions: Int

                val layoutManager = rv.layoutManager
                if (layoutManager is LinearLayoutManager) {
                    lastPosition = layoutManager.findLastVisibleItemPosition()
                }

                // For a staggered grid, the largest of the per-span last visible positions is
                // used; an empty result falls back to 0.
                if (layoutManager is StaggeredGridLayoutManager) {
                    lastPositions = layoutManager.spanCount
                    val lastVisibleItemPositions = IntArray(lastPositions)
                    lastPosition = layoutManager.findLastVisibleItemPositions(lastVisibleItemPositions).maxOrNull() ?: 0
                }
                // While searching, the button is also hidden whenever the list moves with a
                // positive dy, so it appears only when dy is zero or negative and the last visible
                // item is at 30 or more.
                if (isSearchEnabled()) {
                    ib_scroll_top_container?.visibility = if (lastPosition < 30 || dy > 0) GONE else VISIBLE
                } else {
                    ib_scroll_top_container?.visibility = if (lastPosition < 30) GONE else VISIBLE
                }
            }
        })

        // From deep in the list, it jumps to item 20 and then smooth-scrolls to 0: from item 200,
        // only about 20 items are animated.
        findViewById<AppCompatImageView>(R.id.ib_scroll_top_container).setOnClickListener {

            try {
                val rv = findViewById<ObservableRecyclerView>(R.id.rv_list)
                var lastPosition = 0
                val lastPositions: Int
                val layoutManager = rv.layoutManager
                if (layoutManager is LinearLayoutManager) {
                    lastPosition = layoutManager.findLastVisibleItemPosition()
                }
                if (layoutManager is StaggeredGridLayoutManager) {
                    lastPositions = layoutManager.spanCount
                    val lastVisibleItemPositions = IntArray(lastPositions)
                    lastPosition = layoutManager.findLastVisibleItemPositions(lastVisibleItemPositions).maxOrNull() ?: 0
                }

                // Jump close to the top first so the smooth scroll stays short
                if (lastPosition > 20) {
                    findViewById<ObservableRecyclerView>(R.id.rv_list).scrollToPosition(20)
                }
            } catch (e: Exception) {

            }
            // Posted so the smooth scroll starts after the instant jump has been laid out.
            findViewById<ObservableRecyclerView>(R.id.rv_list).post {
                findViewById<ObservableRecyclerView>(R.id.rv_list).smoothScrollToPosition(0)
            }

        }

    }

    private fun iniSearchToolbar() {
        // Opening from the search bar animates and shows the keyboard; the search toolbar's
        // navigation button closes search with animation.
        ll_search_container.setOnClickListener {
            setSearch(true, null, true, true)
        }

        toolbar_search.setNavigationOnClickListener {
            setSearch(false, null, true, false)
        }

        // Forwards typed text to the external listener and lends the search view the close item
        // from the search toolbar's menu.
        stv_search.setListener(object : SearchToolBarView.SearchToolBarViewListener {
            override fun onSearchButtonTyped(text: String) {
                listener?.onSearchButtonTyped(text)
            }

            override fun onSearchQueryTyped(text: String) {
                listener?.onSearchQueryTyped(text)
            }

            override fun getClearMenuBtn(): MenuItem? {
                return toolbar_search.menu?.findItem(R.id.menu_close)
            }
        })
    }

    /**
     * When the requested state equals the current one, only the query text may change, set
     * silently and only while enabled; all listener notifications happen only on a real change.
     */
    override fun setSearch(enabled: Boolean, query: String?, animate: Boolean, showKeyboard: Boolean) {
        if (isSearchEnabled() == enabled) {
            if (enabled && query != null) {
                stv_search.setTextSilent(query)
            }
        } else {
            if (enabled) {
                // Collapses the app bar and locks scrolling before the search toolbar appears.
                setSlideEnabled(false)
                toolbar_search.visibility = View.VISIBLE
                toolbar_search.alpha = 1F
                if (animate) {
                    // When animating, alpha rises from 0 to 1 over 300 ms, and isSearchEnabled
                    // stays false until it reaches exactly 1.
                    toolbar_search.alpha = 0F
                    toolbar_search.animate().alpha(1F).setDuration(300).setListener(null).start()
                }
                stv_search.setHintText(hint)
                query?.also {
                    stv_search.text = it
                }
                if (showKeyboard) {
                    et_search.requestFocus()
                    // The keyboard opens 200 ms after focus is requested on the search field.
                    postDelayed({
                        KeyboardHelper.show(context)
                    }, 200)
                }
            } else {
                (context as Activity).apply {
                    KeyboardHelper.hide(this)
                }
                setSlideEnabled(true)
                if (animate) {
                    // When animating, text is cleared and the toolbar hidden only when the fade
                    // ends; since alpha drops below 1 at once, isSearchEnabled is already false
                    // during the fade.
                    toolbar_search.animate().alpha(0F).setDuration(300).setListener(object : Animator.AnimatorListener {
                        override fun onAnimationRepeat(animation: Animator?) {
                            //do nothing
                        }

                        override fun onAnimationEnd(animation: Animator?) {
                            stv_search.text = ""
                            toolbar_search.visibility = GONE
                        }

                        override fun onAnimationCancel(animation: Animator?) {
                            //do nothing
                        }

                        override fun onAnimationStart(animation: Animator?) {
                            //do nothing
                        }
                    }).start()
                } else {
                    toolbar_search.alpha = 0F
                    stv_search.text = ""
                    toolbar_search.visibility = GONE
                }
                // Listeners get a null query on every close, whether or not it was animated.
                listener?.onSearchQueryTyped(null)
            }
            listener?.onSearchEnabled(enabled)
        }
    }

    /**
     * Search state is read from alpha, so it is true only at full opacity and not while a fade-in
     * is still running.
     */
    override fun isSearchEnabled(): Boolean {
        return toolbar_search.alpha == 1F
    }

    /**
     * An empty text makes the hint go back to the title-based default.
     */
    override fun setHint(text: String) {
        hintTitle = text
        tv_search_title.text = hint
    }

    /**
     * The scroll lock and the expanded panel are only changed once the app bar has switched state;
     * INVISIBLE keeps the panel's layout space.
     */
    override fun setSlideEnabled(enable: Boolean) {
        appbar.swishToState(if (enable) ControllingAppBarLayout.State.EXPANDED else ControllingAppBarLayout.State.COLLAPSED) {
            coordinator.allowForScroll = enable
            if (!enable) {
                rl_expanded_panel.visibility = INVISIBLE
            } else {
                rl_expanded_panel.visibility = VISIBLE
            }
        }
    }

    /**
     * Wraps the lambda in a ClickListener; a null lambda gives a click that does nothing.
     */
    override fun setNavigation(ico: Drawable?, listener: (() -> Unit)?) {
        setNavigation(ico, object : IToolbar.ClickListener {
            override fun onClick() {
                listener?.invoke()
            }
        })
    }

    /**
     * Background calls are ignored; the toolbar color comes only from the theme.
     */
    override fun setBackgroundResource(resid: Int) {

    }

    override fun setBackgroundColor(color: Int) {

    }

    override fun setNavigation(icoResId: Int) {
        setNavigation(context.getDrawable(icoResId))
    }

    override fun setNavigation(ico: Drawable?) {
        invalidateNavigationColor()
    }

    override fun setNavigation(icoResId: Int, listener: (() -> Unit)?) {
        setNavigation(context.getDrawable(icoResId), listener)
    }

    override fun setNavigation(icoResId: Int, listener: IToolbar.ClickListener) {
        setNavigation(context.getDrawable(icoResId), listener)
    }

    /**
     * Retints the current navigation icon and replaces the click handler.
     */
    override fun setNavigation(ico: Drawable?, listener: IToolbar.ClickListener) {
        invalidateNavigationColor()
        toolbar?.setNavigationOnClickListener { listener.onClick() }
    }

    /**
     * Keeps the toolbar's current navigation icon and only swaps the click action.
     */
    override fun setNavigationListener(listener: (() -> Unit)?) {
        setNavigation(toolbar?.navigationIcon, listener)
    }

    override fun setNavigationListener(listener: IToolbar.ClickListener) {
        toolbar?.setNavigationOnClickListener { listener.onClick() }
    }

    /**
     * Existing items are cleared before inflating so repeated calls do not stack menus, and the
     * new icons are tinted when a theme is set.
     */
    override fun setMenu(menu: Int): Menu {
        clearMenu()
        this.menu = menu
        toolbar?.inflateMenu(menu)
        invalidateIconsColor()
        return toolbar?.menu!!
    }

    /**
     * Same as setMenu(menu), plus it installs or clears the item click listener.
     */
    override fun setMenu(menu: Int, listener: IToolbar.MenuListener?): Menu {
        clearMenu()
        this.menu = menu
        toolbar?.inflateMenu(menu)
        invalidateIconsColor()
        setMenuListener(listener)
        return toolbar?.menu!!
    }

    override fun getMenu(): Menu? {
        return toolbar?.menu
    }

    override fun setMenuListener(listener: IToolbar.MenuListener?) {
        toolbar?.setOnMenuItemClickListener(listener)
    }

    override fun clearMenu() {
        toolbar?.menu?.clear()
    }

    override fun setTitle(titleResId: Int) {
        setTitle(context.getString(titleResId))
    }

    /**
     * Also refreshes the search title, since the default hint is built from this title.
     */
    override fun setTitle(title: String) {
        toolbarTitle = title
        toolbar?.title = title
        collapsing_toolbar_layout.isTitleEnabled = true
        collapsing_toolbar_layout.title = title
        tv_search_title.text = hint
    }

    /**
     * Stores the theme first, because each invalidate helper returns early while it is null.
     */
    override fun setTheme(theme: Theme) {
        this.theme = theme
        invalidateNavigationColor()
        invalidateToolbarBarColor()
        invalidateIconsColor()
        invalidateTitleColor()
    }

    /**
     * The casts choose the Drawable-and-lambda overload, which sets a click handler that does
     * nothing.
     */
    override fun clearNavigation() {
        setNavigation(null as? Drawable, null as (() -> Unit)?)
    }

    override fun getToolbarHeight(): Int {
        // Returns 0 when the toolbar is not found.
        return toolbar?.height ?: 0
    }

    override fun getToolbarView(): View? {
        return toolbar
    }

    override fun invalidateToolbar() {
        invalidateAvatar()
    }

    /**
     * Tints the navigation icon with the theme's icon color and assigns it back to the toolbar.
     */
    private fun invalidateNavigationColor() {
        theme ?: return
        toolbar?.navigationIcon?.also { icon ->
            icon.setColorFilter(
                    ContextCompat.getColor(context, theme!!.iconsColor),
                    PorterDuff.Mode.SRC_ATOP
            )
            toolbar?.navigationIcon = icon
        }
    }

    private fun invalidateToolbarBarColor() {
        theme ?: return
        val resources = context.resources
        toolbar?.setBackgroundColor(
                resources.getColor(
                        theme!!.toolbarColor
                )
        )
    }

    /**
     * Tints each menu icon; an error on one item is ignored and the loop goes on to the rest.
     */
    private fun invalidateIconsColor() {
        theme ?: return
        getMenu()?.apply {
            val iconColor = ContextCompat.getColor(context, theme!!.iconsColor)
            for (i in 0 until size()) {
                try {
                    getItem(i)?.icon?.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP)
                } catch (e: Exception) {

                }
            }
        }
    }

    /**
     * Sets the toolbar title text color from the theme's title color resource.
     */
    private fun invalidateTitleColor() {
        theme ?: return
        val resources = context.resources
        val color = resources.getColor(theme!!.titleColor)
        toolbar?.setTitleTextColor(color)
    }
}
