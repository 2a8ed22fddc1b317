/*
 * Wraps a collapsing app bar, a list, a search toolbar and a scroll-to-top button into one toolbar
 * that implements the search and slide toolbar interfaces. The init block inflates the layout
 * first and then wires the scroll-to-top and search handlers, which rely on the inflated child
 * views. Opening or closing search collapses or expands the app bar through setSlideEnabled and
 * reports the change to listener. The theme field is read by every invalidate method, so colours
 * only apply once setTheme has been called.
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
import co.lorretia.note.view.SearchToolBarView

import com.bvblogic.nimbusnote.R

import kotlinx.android.synthetic.main.view_simple_collapsing_search_toolbar_layout.view.*

class SimpleCollapsingSearchToolbarLayoutView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr), ISearchToolbar, ISlideToolbar {
    // Receives typed queries, search-button presses and search on/off changes; a null query is
    // sent when search closes.
    var listener: ISearchToolbar.Callback? = null

    // Falls back to a hint built from the toolbar title when no explicit hint is set
    private var hintTitle: String = ""
        get() {
            // With no explicit hint and the title "Notes", the hint is search_formatted filled
            // with "notes".
            return if (field.isEmpty()) {
                context.getString(co.lorretia.core.R.string.search_formatted, toolbarTitle.toLowerCase())
            } else {
                field
            }
        }
    private var toolbarTitle: String = ""

    // Stays null until setTheme, and while null every invalidate method returns without changing
    // colours.
    private var theme: Theme? = null
    // Records the menu resource last passed to setMenu.
    private var menu: Int? = null

    init {
        // Must run before the ini calls, because they reach the child views this inflation
        // creates.
        LayoutInflater.from(context).inflate(R.layout.view_simple_collapsing_search_toolbar_layout, this, true)

        iniFastSchoolToTop()
        iniSearchToolbar()

        Bus.register(this)
    }

    private fun getToolbar(): Toolbar? {
        return findViewById(com.taldevo.backup.R.id.toolbar_custom)
    }

    private fun iniFastSchoolToTop() {
        // When collapsed, the scroll-to-top button slides 200 px down; when expanded, it slides
        // back to about its resting offset.
        appbar.setListener(object : ControllingAppBarLayout.StateListener {
            override fun onChangeState(state: ControllingAppBarLayout.State) {
                when (state) {
                    ControllingAppBarLayout.State.COLLAPSED -> {
                        ib_scroll_top_container.animate().translationY(200f).start()
                    }
                    ControllingAppBarLayout.State.EXPANDED -> {
                        ib_scroll_top_container.animate().translationY(1f).start()
                    }
                }
            }

        })

        // Hides the scroll-to-top button until the last visible position reaches 30, for linear
        // and staggered layout managers alike.
        rv_list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val layoutManager = rv_list.layoutManager
                var pastVisibleItem = 0

                if (layoutManager is LinearLayoutManager) {
                    pastVisibleItem = layoutManager.findLastVisibleItemPosition()
                }

                if (layoutManager is StaggeredGridLayoutManager) {
                    // For a staggered grid, the furthest span decides: with two spans ending at 31
                    // and 34, the value is 34, so the button shows.
                    val positions: IntArray = layoutManager.findLastVisibleItemPositions(IntArray(layoutManager.spanCount))
                    pastVisibleItem = positions.maxOrNull()
                            ?: 0
                }
                ib_scroll_top_container?.visibility = if (pastVisibleItem < 30) View.GONE else View.VISIBLE
            }
        })

        ib_scroll_top_container.setOnClickListener {
            try {
                val layoutManager = rv_list.layoutManager
                var pastVisibleItem = 0

                if (layoutManager is LinearLayoutManager) {
                    pastVisibleItem = layoutManager.findLastVisibleItemPosition()
                }

                if (layoutManager is StaggeredGridLayoutManager) {
                    val positions = IntArray(layoutManager.spanCount)
                    val lastVisiblePositions: IntArray = layoutManager.findLastVisibleItemPositions(positions)
                    pastVisibleItem = lastVisiblePositions.maxOrNull()
                            ?: 0
                }

                // Jumping to item 20 first keeps the smooth scroll short: from item 150 it
                // animates over only 20 items instead of 150.
                if (pastVisibleItem > 20) {
                    rv_list.scrollToPosition(20)
                }
            } catch (ignore: Exception) {
            }

            // Posted so the smooth scroll runs after the jump has been laid out; it runs even if
            // the block above threw.
            rv_list.post(Runnable {
                rv_list.smoothScrollToPosition(0)
            })
        }
    }

    private fun iniSearchToolbar() {
        // Tapping the collapsed search area opens search with animation and keyboard; the back
        // arrow closes it with animation.
        ll_search_container.setOnClickListener {
            setSearch(true, null, true, true)
        }

        toolbar_search.setNavigationOnClickListener {
            setSearch(false, null, true, false)
        }

        stv_search.setListener(object : SearchToolBarView.SearchToolBarViewListener {
            // Lets the search view find the clear button in the search toolbar's own menu, not in
            // the main toolbar.
            override fun getClearMenuBtn(): MenuItem? {
                return toolbar_search.menu?.findItem(R.id.menu_close)
            }

            override fun onSearchQueryTyped(query: String) {
                listener?.onSearchQueryTyped(query)
            }

            override fun onSearchButtonTyped(query: String) {
                listener?.onSearchButtonTyped(query)
            }
        })
    }

    override fun addView(child: View, p1: ViewGroup.LayoutParams?) {

    }

    /**
     * Intentionally does nothing.
     */
    override fun removeAllViews() {

    }

    override fun setSearch(enabled: Boolean, query: String?, animate: Boolean, showKeyboard: Boolean) {
        // When the state already matches, only the text may change, silently, and no callbacks
        // fire.
        if (isSearchEnabled() == enabled) {
            if (enabled && query != null) {
                stv_search.setTextSilent(query)
            }
            return
        }

        if (enabled) {
            setSlideEnabled(false)
            toolbar_search.visibility = View.VISIBLE
            // Alpha doubles as the search-state flag read by isSearchEnabled, so with animation it
            // reads false until the fade-in ends.
            toolbar_search.alpha = 1f

            if (animate) {
                toolbar_search.alpha = 0f
                toolbar_search.animate().alpha(1f).setDuration(300).setListener(null).start()
            }

            stv_search.setHintText(hintTitle)

            if (query != null) {
                stv_search.setText(query)
            }

            if (showKeyboard) {
                et_search.requestFocus()
                // The 200 ms delay gives the focus request time to settle before the keyboard is
                // shown.
                postDelayed({
                    KeyboardHelper.show(context)
                }, 200)
            }
        } else {
            // Requires this view to sit in an Activity context; any other context makes the cast
            // throw.
            KeyboardHelper.hide(context as Activity)
            setSlideEnabled(true)
            if (animate) {
                toolbar_search.animate().alpha(0f).setDuration(300).setListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(p0: Animator?) {

                    }

                    // Text is cleared and the toolbar hidden only after the fade-out, so the query
                    // stays visible while it fades.
                    override fun onAnimationEnd(p0: Animator?) {
                        stv_search.setText("")
                        toolbar_search.visibility = View.GONE
                    }

                    override fun onAnimationCancel(p0: Animator?) {
                    }

                    override fun onAnimationStart(p0: Animator?) {
                    }
                }).start()
            } else {
                stv_search.setText("")
                toolbar_search.visibility = View.GONE
                // Without animation alpha is set to 0 directly, so isSearchEnabled turns false at
                // once.
                toolbar_search.alpha = 0f
            }

            // A null query tells the listener that the search text is gone.
            listener?.onSearchQueryTyped(null)
        }

        // Fires for both opening and closing, but never when the call returned early above.
        listener?.onSearchEnabled(enabled)
    }

    override fun isSearchEnabled(): Boolean {
        // Exact comparison: any alpha part way through a fade counts as disabled.
        return toolbar_search.alpha == 1F
    }

    override fun setHint(text: String) {
        hintTitle = text
        tv_search_title.text = hintTitle
    }

    override fun setSlideEnabled(enable: Boolean) {
        // Once the app bar reaches the target state, the coordinator's scrolling follows enable,
        // and the expanded panel hides while keeping its space.
        appbar.swishToState(if (enable) ControllingAppBarLayout.State.EXPANDED else ControllingAppBarLayout.State.COLLAPSED) {
            coordinator.setAllowForScroll(enable)

            if (!enable) {
                rl_expanded_panel.visibility = View.INVISIBLE
            } else {
                rl_expanded_panel.visibility = View.VISIBLE
            }
        }
    }

    override fun setBackgroundColor(bgColorResIds: Int) {

    }

    override fun setBackgroundResource(bgResIds: Int) {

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

    // A null lambda still yields a click listener, one that does nothing.
    override fun setNavigation(ico: Drawable?, listener: (() -> Unit)?) {
        setNavigation(ico, object : IToolbar.ClickListener {
            override fun onClick() {
                listener?.invoke()
            }
        })
    }

    override fun setNavigation(ico: Drawable?, listener: IToolbar.ClickListener) {
        // The icon is set before recolouring so the theme tint lands on the new drawable.
        getToolbar()?.navigationIcon = ico

        invalidateNavigationColor()

        getToolbar()?.setNavigationOnClickListener {
            listener.onClick()
        }
    }

    override fun setNavigationListener(listener: (() -> Unit)?) {
        // Keeps the current icon and swaps only the click handler.
        setNavigation(getToolbar()?.navigationIcon, listener)
    }

    override fun setNavigationListener(listener: IToolbar.ClickListener) {
        getToolbar()?.setNavigationOnClickListener {
            listener.onClick()
        }
    }

    override fun clearNavigation() {
        // Removes the icon and leaves a click listener that does nothing.
        setNavigation(null as Drawable?, null)
    }

    override fun setMenu(menu: Int): Menu {
        // inflateMenu adds to existing items, so clearing first stops menus from piling up across
        // calls.
        clearMenu()

        this.menu = menu

        getToolbar()?.inflateMenu(menu)

        // Tinting must follow inflation, since it walks the items that now exist.
        invalidateIconsColor()

        // Throws if no toolbar is found, because the result is forced non-null.
        return getToolbar()?.menu!!
    }

    override fun setMenu(menu: Int, listener: IToolbar.MenuListener?): Menu {
        clearMenu()

        this.menu = menu

        getToolbar()?.inflateMenu(menu)

        invalidateIconsColor()

        setMenuListener(listener)

        return getToolbar()?.menu!!
    }

    override fun getMenu(): Menu? {
        return getToolbar()?.menu
    }

    override fun setMenuListener(listener: IToolbar.MenuListener?) {
        getToolbar()?.setOnMenuItemClickListener(listener)
    }

    override fun clearMenu() {
        getToolbar()?.menu?.clear()
    }

    override fun setTitle(titleResId: Int) {
        setTitle(context.getString(titleResId))
    }

    override fun setTitle(title: String) {
        // Storing the title also changes the fallback hint, which the search label then shows
        // unless setHint gave an explicit one.
        toolbarTitle = title

        getToolbar()?.title = title

        tv_search_title.text = hintTitle
    }

    override fun setTheme(theme: Theme) {
        this.theme = theme

        // Theme is stored first because each invalidate method reads it and returns early while it
        // is null.
        invalidateNavigationColor()
        invalidateToolbarBarColor()
        invalidateIconsColor()
        invalidateTitleColor()
    }

    override fun getToolbarHeight(): Int {
        // Reports 0 when no toolbar is found or before it has been measured.
        return getToolbar()?.height ?: 0
    }

    override fun getToolbarView(): View? {
        return getToolbar()
    }

    override fun invalidateToolbar() {

    }

    private fun invalidateNavigationColor() {
        if (theme == null) return

        val icon = getToolbar()?.navigationIcon

        if (icon != null) {
            // SRC_ATOP keeps the icon's shape and replaces its colour; assigning the icon again
            // makes the toolbar show the tinted drawable.
            icon.setColorFilter(ContextCompat.getColor(context, theme!!.iconsColor), PorterDuff.Mode.SRC_ATOP)

            getToolbar()?.navigationIcon = icon
        }
    }

    private fun invalidateToolbarBarColor() {
        if (theme == null) return

        val resources = context.resources
        getToolbar()?.setBackgroundColor(resources.getColor(theme!!.toolbarColor))
    }

    private fun invalidateIconsColor() {
        if (theme == null) return

        val menu: Menu? = getMenu()

        if (menu != null) {
            val color = ContextCompat.getColor(context, theme!!.iconsColor)

            val size = menu.size()
            for (i in 0 until size) {
                try {
                    // An error on one item is swallowed so the remaining items still get tinted.
                    menu.getItem(i)?.icon?.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
                } catch (ignore: Exception) {
                }
            }
        }
    }

    private fun invalidateTitleColor() {
        if (theme == null) return

        getToolbar()?.setTitleTextColor(context.resources.getColor(theme!!.titleColor))
    }
}
