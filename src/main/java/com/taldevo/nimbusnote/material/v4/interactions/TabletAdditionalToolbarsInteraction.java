package com.taldevo.nimbusnote.material.v4.interactions;

import com.taldevo.nimbusnote.material.v4.ui.views.ToolbarLayoutView;

/**
 * Two extra tablet toolbars that cleanAdditionalToolbars resets together.
 */
public interface TabletAdditionalToolbarsInteraction {
    ToolbarLayoutView getTabletAdditionalToolbar1();
    ToolbarLayoutView getTabletAdditionalToolbar2();

    void cleanAdditionalToolbars();
}
