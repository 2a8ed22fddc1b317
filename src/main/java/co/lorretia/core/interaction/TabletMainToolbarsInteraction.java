/*
 * Contract exposing two main toolbar views for tablet layouts, read through getters.
 */
package co.lorretia.core.interaction;

import co.lorretia.core.ui.view.ToolbarLayoutView;

public interface TabletMainToolbarsInteraction {
    ToolbarLayoutView getTabletMainToolbar1();

    ToolbarLayoutView getTabletMainToolbar2();
}
