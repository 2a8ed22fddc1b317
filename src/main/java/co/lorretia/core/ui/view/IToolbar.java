package co.lorretia.core.ui.view;

import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * A screen toolbar: navigation icon, menu, title, colours and custom views.
 */
public interface IToolbar {

    interface ClickListener {
        void onClick();
    }

    /**
     * Menu item clicks; also usable where a Toolbar wants its own menu listener.
     */
    interface MenuListener extends Toolbar.OnMenuItemClickListener {
        void onMenuClick(MenuItem item);

        @Override
        default boolean onMenuItemClick(MenuItem item) {
            onMenuClick(item);
            return true;
        }
    }

    void setNavigation(int icoResId);

    void setNavigation(Drawable ico);

    void setNavigation(int icoResId, Function0<Unit> listener);

    void setNavigation(int icoResId, ClickListener listener);

    void setNavigation(Drawable ico, Function0<Unit> listener);

    void setNavigation(Drawable ico, ClickListener listener);

    void setNavigationListener(Function0<Unit> listener);

    void setNavigationListener(ClickListener listener);

    void clearNavigation();

    Menu setMenu(int menu);

    Menu setMenu(int menu, MenuListener listener);

    Menu getMenu();

    void setMenuListener(MenuListener listener);

    void clearMenu();

    void setTitle(int titleResId);

    void setTitle(String title);

    void setTheme(Theme theme);

    void setBackgroundColor(int color);

    void setBackgroundResource(int resId);

    /**
     * Puts a custom view into the toolbar; a toolbar that has no place of its own for it adds the
     * view to itself.
     */
    default void addView(ViewGroup.LayoutParams layoutParams, View view) {
        if (this instanceof ViewGroup) {
            ((ViewGroup) this).addView(view, layoutParams);
        }
    }

    void removeAllViews();

    void setVisibility(int visibility);

    int getToolbarHeight();

    View getToolbarView();

    void invalidateToolbar();
}
