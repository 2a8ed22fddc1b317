/*
 * Gets and sets one menu-panel Fragment, and defines a MENU_TAG enum with the single constant
 * PANEL.
 */
package com.taldevo.nimbusnote.material.v4.interactions;

import android.support.v4.app.Fragment;

public interface MenuPanelInteraction {
    Fragment getMenuPanel();
    void setMenuPanel(Fragment fragment);
    enum MENU_TAG {
        PANEL
    }
}
