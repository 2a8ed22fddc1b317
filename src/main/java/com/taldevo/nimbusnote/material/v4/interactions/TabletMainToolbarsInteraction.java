package com.taldevo.nimbusnote.material.v4.interactions;

import com.taldevo.nimbusnote.material.v4.ui.views.ToolbarLayoutView;

/**
 * Gives access to the two main toolbars on tablet layouts.
 */
public interface TabletMainToolbarsInteraction {
    ToolbarLayoutView getTabletMainToolbar1();
    ToolbarLayoutView getTabletMainToolbar2();
}
