/*
 * Adapts a ToolbarLayoutView to IToolbar by forwarding each call, wrapping IToolbar's listener
 * types in the view's own OnIcoClickListener and OnMenuItemClick, so callers never see the view's
 * types. The adapter keeps no state of its own; everything lives in the wrapped view, which
 * getToolbarView hands back.
 */
package co.lorretia.core.ui.view

import android.graphics.drawable.Drawable
import android.view.Menu
import android.view.View
import android.view.ViewGroup

/**
 * A panel's ToolbarLayoutView seen as an IToolbar, so a panel screen can drive "its current
 * toolbar" through the one interface whatever toolbar view the host activity gives it.
 */
class PanelToolbar(private val view: ToolbarLayoutView) : IToolbar {

    override fun setNavigation(icoResId: Int) = view.setNavigation(icoResId)

    override fun setNavigation(ico: Drawable?) = view.setNavigation(ico)

    /**
     * A null Kotlin listener still installs a click handler, one that does nothing when tapped,
     * rather than removing the old one.
     */
    override fun setNavigation(icoResId: Int, listener: (() -> Unit)?) =
            view.setNavigation(icoResId, ToolbarLayoutView.OnIcoClickListener { listener?.invoke() })

    override fun setNavigation(icoResId: Int, listener: IToolbar.ClickListener) =
            view.setNavigation(icoResId, ToolbarLayoutView.OnIcoClickListener { listener.onClick() })

    override fun setNavigation(ico: Drawable?, listener: (() -> Unit)?) =
            view.setNavigation(ico, ToolbarLayoutView.OnIcoClickListener { listener?.invoke() })

    override fun setNavigation(ico: Drawable?, listener: IToolbar.ClickListener) =
            view.setNavigation(ico, ToolbarLayoutView.OnIcoClickListener { listener.onClick() })

    override fun setNavigationListener(listener: (() -> Unit)?) =
            view.setNavigationOnIcoClickListener { listener?.invoke() }

    override fun setNavigationListener(listener: IToolbar.ClickListener) =
            view.setNavigationOnIcoClickListener { listener.onClick() }

    /**
     * Clears both icon and click handler on the inner toolbar directly instead of going through
     * the view's navigation setters.
     */
    override fun clearNavigation() {
        view.toolbar.navigationIcon = null
        view.toolbar.setNavigationOnClickListener(null)
    }

    override fun setMenu(menu: Int): Menu = view.setMenu(menu)

    /**
     * As with navigation, a null listener leaves a handler that does nothing in place.
     */
    override fun setMenu(menu: Int, listener: IToolbar.MenuListener?): Menu =
            view.setMenu(menu, ToolbarLayoutView.OnMenuItemClick { listener?.onMenuClick(it) })

    override fun getMenu(): Menu = view.menu

    override fun setMenuListener(listener: IToolbar.MenuListener?) =
            view.setOnMenuItemClick { listener?.onMenuClick(it) }

    override fun clearMenu() = view.clearMenu()

    override fun setTitle(titleResId: Int) = view.setTitle(titleResId)

    override fun setTitle(title: String) = view.setTitle(title)

    /**
     * The panel toolbar takes the theme's toolbar and title colours.
     */
    override fun setTheme(theme: Theme) {
        // theme.toolbarColor is a colour resource and is resolved here, while titleColor goes to
        // the view unconverted.
        view.setBackgroundColor(view.context.resources.getColor(theme.toolbarColor))
        view.setTitleColor(theme.titleColor)
    }

    override fun setBackgroundColor(color: Int) = view.setBackgroundColor(color)

    override fun setBackgroundResource(resId: Int) = view.setBackgroundResource(resId)

    /**
     * Overrides the interface default, which would add nothing because this adapter is not a
     * ViewGroup, and hands the custom view to the wrapped view's own addView.
     */
    override fun addView(layoutParams: ViewGroup.LayoutParams?, view: View?) = this.view.addView(layoutParams, view)

    override fun removeAllViews() = view.removeAllViews()

    override fun setVisibility(visibility: Int) {
        view.visibility = visibility
    }

    /**
     * The laid-out height, so it is 0 before the view's first layout.
     */
    override fun getToolbarHeight(): Int = view.height

    override fun getToolbarView(): View = view

    override fun invalidateToolbar() = view.invalidate()
}
