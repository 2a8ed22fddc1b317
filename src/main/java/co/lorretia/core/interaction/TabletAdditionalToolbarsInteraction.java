/*
 * Contract giving two extra tablet toolbar views and a call to clear them.
 */
package co.lorretia.core.interaction;

import co.lorretia.core.ui.view.ToolbarLayoutView;

public interface TabletAdditionalToolbarsInteraction {
    ToolbarLayoutView getTabletAdditionalToolbar1();

    ToolbarLayoutView getTabletAdditionalToolbar2();

    void cleanAdditionalToolbars();
}
