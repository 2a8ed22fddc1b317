package com.taldevo.nimbusnote.material.v4.interactions;

import com.taldevo.nimbusnote.material.v4.rx.RxPanelHelper;
import com.taldevo.nimbusnote.material.v4.ui.views.ToolbarLayoutView;

public interface ActualToolbarsInteraction {
    /**
     * Returns the toolbars that apply to the given panel mode.
     */
    ToolbarLayoutView[] getActualToolbarsByPanelMode(RxPanelHelper.MODE mode);
}
