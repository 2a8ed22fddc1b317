/*
 * Single-getter contract that gives access to the DrawerPaneLayout.
 */
package com.taldevo.nimbusnote.material.v4.callbacks.interactions;

import co.lorretia.core.ui.view.drawer_panel.DrawerPaneLayout;

public interface GetNimbusPanelLayoutInteraction {
    DrawerPaneLayout getNimbusPaneLayout();
}
