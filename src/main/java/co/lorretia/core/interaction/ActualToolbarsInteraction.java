/*
 * Contract returning the toolbar views that apply to a given panel mode.
 */
package co.lorretia.core.interaction;

import co.lorretia.core.ui.view.ToolbarLayoutView;

public interface ActualToolbarsInteraction {
    ToolbarLayoutView[] getActualToolbarsByPanelMode(RxPanelHelper.MODE mode);
}
