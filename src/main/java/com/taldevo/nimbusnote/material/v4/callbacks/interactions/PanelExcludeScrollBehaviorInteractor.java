package com.taldevo.nimbusnote.material.v4.callbacks.interactions;

import android.view.View;

/**
 * Names one view to leave out of the panel's scroll behavior.
 */
public interface PanelExcludeScrollBehaviorInteractor {
    void setExcludedViewForScrollBehavior(View excludeFromScrollState);
}
