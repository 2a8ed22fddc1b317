/*
 * Wraps an inflated androidx Toolbar inside a LinearLayout and exposes it through IToolbar: the
 * navigation icon and its clicks, menu inflation and its listener, the title, embedded custom
 * views and a colour Theme. The inner Toolbar is looked up by id on every access through the
 * toolbar getter, not cached. Each setter that changes the icon, menu or title calls the matching
 * invalidate method, so the current theme's colours are applied to whatever was just set, and
 * setTheme reapplies all of them. primaryTitle keeps the last title so removeAllViews can restore
 * it after addView blanked it.
 */
package co.lorretia.core.ui.view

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
import androidx.annotation.DrawableRes
import androidx.annotation.MenuRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import co.lorretia.core.R

class NimbusToolbar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), IToolbar {
    /**
     * Null until setTheme is first called; every invalidate method does nothing while it is null,
     * so the icons, menu and title keep their own colours.
     */
    private var theme: Theme? = null
    private var primaryTitle: String = ""

    init {
        // Attaches the layout to this view, which is what lets the toolbar getter find
        // toolbar_custom among its children.
        LayoutInflater.from(context).inflate(R.layout.v4_view_toolbar_layout, this, true)
    }

    /**
     * Cast on each access; setTitle(Int) goes through it, so that call needs the view to have been
     * created with an Activity context.
     */
    private val activity get() = context as Activity
    /**
     * Null if the inflated layout lacks that id; most callers use safe calls, while setMenu and
     * clearMenu assert non-null.
     */
    private val toolbar get() = findViewById<Toolbar>(R.id.toolbar_custom)

    /**
     * Icon for navigation button
     * @param icoResId drawable resource
     */
    override fun setNavigation(@DrawableRes icoResId: Int) =
        setNavigation(context.getDrawable(icoResId))

    /**
     * Icon for navigation button
     * @param ico Drawable
     */
    override fun setNavigation(ico: Drawable?) {
        toolbar?.navigationIcon = ico
        // Reapplies the theme's icon tint to the new drawable.
        invalidateNavigationColor()
    }

    /**
     * Icon for navigation button with listener
     * @param icoResId drawable resource
     * @param listener to define future ico actions
     */
    override fun setNavigation(@DrawableRes icoResId: Int, listener: (() -> Unit)?) =
        setNavigation(context.getDrawable(icoResId), listener)


    override fun setNavigation(@DrawableRes icoResId: Int, listener: IToolbar.ClickListener) {
        setNavigation(context.getDrawable(icoResId), listener)
    }

    /**
     * Icon for navigation button with listener
     * @param ico Drawable
     * @param listener to define future ico actions
     */
    override fun setNavigation(ico: Drawable?, listener: (() -> Unit)?) =
        setNavigation(ico, IToolbar.ClickListener {
            listener?.invoke()
        })

    override fun setNavigation(ico: Drawable?, listener: IToolbar.ClickListener) {
        toolbar?.setNavigationIcon(ico)
        invalidateNavigationColor()
        // Replaces any earlier navigation click listener, so only the latest one receives clicks.
        toolbar?.setNavigationOnClickListener { listener.onClick() }
    }

    /**
     * For reusing navigation
     * @param listener to define future toolbar navigation click actions
     */
    override fun setNavigationListener(listener: (() -> Unit)?) =
        setNavigation(toolbar?.navigationIcon, listener)


    override fun setNavigationListener(listener: IToolbar.ClickListener) {
        toolbar?.setNavigationOnClickListener { listener.onClick() }
    }

    override fun setMenu(@MenuRes menu: Int): Menu {
        // inflateMenu adds to the existing menu, so without this clear repeated calls would stack
        // duplicate items.
        clearMenu()
        toolbar?.inflateMenu(menu)
        // Tints only the items present now; items added later through the returned Menu stay
        // untinted until a menu is set again or a different theme is set.
        invalidateIconsColor()
        return toolbar!!.menu
    }

    override fun setMenu(@MenuRes menu: Int, listener: IToolbar.MenuListener?): Menu {
        clearMenu()
        toolbar?.inflateMenu(menu)
        invalidateIconsColor()
        setMenuListener(listener)
        return toolbar!!.menu
    }

    override fun getMenu() = toolbar?.menu

    override fun setMenuListener(listener: IToolbar.MenuListener?) {
        // A non-null listener must also implement Toolbar.OnMenuItemClickListener or the cast
        // throws ClassCastException; null passes through and removes the listener.
        toolbar?.setOnMenuItemClickListener(listener as Toolbar.OnMenuItemClickListener?)
    }

    override fun clearMenu() {
        toolbar!!.menu.clear()
    }


    override fun setTitle(@StringRes titleResId: Int) {
        // Delegates to the String overload, which stores primaryTitle and applies the theme's
        // title colour.
        primaryTitle = activity.getString(titleResId)
        setTitle(primaryTitle)
    }

    override fun setTitle(title: String) {
        // Saved before the toolbar is touched, so removeAllViews restores this value.
        primaryTitle = title
        try {
            toolbar?.title = title
            invalidateTitleColor()
        } catch (e: Exception) {
        }
    }


    override fun setTheme(theme: Theme) {
        // An equal theme returns early, so setting the same theme again does not re-tint items
        // added since the last invalidation.
        if (this.theme != theme) {
            this.theme = theme
            invalidateNavigationColor()
            invalidateToolbarBarColor()
            invalidateIconsColor()
            invalidateTitleColor()
        }
    }


    override fun invalidateToolbar() {
    }

    /**
     * The null cast selects the lambda overload among the two-argument setNavigation methods; the
     * result is no icon and a do-nothing click listener.
     */
    override fun clearNavigation() = setNavigation(null, null as (() -> Unit)?)

    override fun addView(layoutParams: ViewGroup.LayoutParams?, view: View?) {
        // Blanks the title so it does not overlap the custom views placed in the container inside
        // the toolbar.
        toolbar?.title = ""
        // Does nothing when the container id is absent. Note the argument order: layout params
        // come first, then the view.
        toolbar?.findViewById<LinearLayout>(R.id.ll_toolbar_container)?.let {
            it.addView(view, layoutParams)
        }
    }

    override fun removeAllViews() {
        // Restores the title saved by setTitle, undoing the blanking done by addView.
        toolbar?.title = primaryTitle
        toolbar?.findViewById<LinearLayout>(R.id.ll_toolbar_container)?.removeAllViews()
    }

    override fun setBackgroundColor(color: Int) {
    }

    override fun setBackgroundResource(resid: Int) {
    }

    /**
     * Retrieve exist navigation color and then change it to custom
     */
    private fun invalidateNavigationColor() {
        if (theme != null && toolbar != null) {
            val navigationIcon = toolbar?.navigationIcon ?: return
            // SRC_ATOP keeps the icon's alpha shape and fills it with the theme's icon colour, so
            // a white arrow becomes an arrow in that colour.
            navigationIcon.setColorFilter(
                    ContextCompat.getColor(context, theme!!.iconsColor),
                    PorterDuff.Mode.SRC_ATOP
            )
            // Assigned again so the toolbar uses the filtered drawable.
            toolbar?.navigationIcon = navigationIcon
        }
    }

    /**
     * Change toolbar's background color
     */
    private fun invalidateToolbarBarColor() {
        if (theme != null && toolbar != null) {
            // Resolves the colour resource id to a colour int before applying it as the
            // background.
            toolbar?.setBackgroundColor(context.resources.getColor(theme?.toolbarColor ?: return))
        }
    }

    /**
     * Change context menu's icons color
     */
    private fun invalidateIconsColor() {
        if (theme != null && toolbar != null) {
            val menu = toolbar?.menu ?: return
            val color = ContextCompat.getColor(context, theme?.iconsColor ?: return)
            menu.size().let {
                // Walks top-level items by index; items inside submenus are not reached, and items
                // without an icon are skipped by the safe calls.
                for (id in 0 until it) {
                    try {
                        menu.getItem(id)?.icon?.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
                    } catch (e: Exception) {
                    }
                }
            }
        }
    }

    /**
     * Change toolbar title's color
     */
    private fun invalidateTitleColor() {
        if (theme != null && toolbar != null) {
            // Returns without changing the title colour when the theme became null.
            val color = context.resources.getColor(theme?.titleColor
                    ?: return)
            toolbar?.setTitleTextColor(color)
        }
    }

    /**
     * Retrieve toolbar's height
     * @return height in pixels
     */
    override fun getToolbarHeight(): Int = toolbar?.height ?: 0

    /**
     * Returns the inner Toolbar, not this wrapper, or null when it is missing.
     */
    override fun getToolbarView(): View? {
        return toolbar
    }
}
