/*
 * Implements FabButton with a single FloatingActionsMenu. hide and show work only if the menu was
 * built visible. collapse waits 100 ms and collapses only if the menu is still present and
 * expanded. expand acts at once. After dettach, every call does nothing and getView returns null.
 */
package com.taldevo.nimbusnote.material.v4.ui.views.fab;

import android.view.View;

import com.getbase.floatingactionbutton.FloatingActionsMenu;

public class FabButtonFloatActionButtomImpl implements FabButton {

    private boolean isVisible;
    private FloatingActionsMenu fabMenu;


    public FabButtonFloatActionButtomImpl(FloatingActionsMenu fabMenu, boolean isVisible) {

        this.isVisible = isVisible;
        this.fabMenu = fabMenu;

        // When isVisible is false, visibility is not changed, and the hide and show methods never
        // act.
        if (isVisible) {
            fabMenu.setVisibility(View.VISIBLE);

        }
    }


    @Override
    public void hide() {
        if(isVisible && fabMenu != null) {
            fabMenu.hide(true);
        }
    }

    @Override
    public void show() {
        if(isVisible && fabMenu != null) {
            fabMenu.show(true);
        }
    }

    @Override
    public boolean isExpanded() {
        return fabMenu != null && fabMenu.isExpanded();
    }

    @Override
    public void collapse() {
        if(fabMenu != null) {
            // The delay lets a collapse requested during another interaction run afterwards. The
            // check is repeated because dettach may clear fabMenu in the meantime.
            fabMenu.postDelayed(() -> {
                if (fabMenu != null && fabMenu.isExpanded()) {
                    fabMenu.collapse();
                }
            }, 100);
        }
    }

    @Override
    public void expand() {
        if(fabMenu != null) {
            fabMenu.expand();
        }
    }

    @Override
    public View getView() {
        return fabMenu;
    }

    @Override
    public void dettach() {
        fabMenu = null;
    }

}
