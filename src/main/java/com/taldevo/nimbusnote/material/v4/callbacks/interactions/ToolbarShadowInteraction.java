package com.taldevo.nimbusnote.material.v4.callbacks.interactions;

import android.view.View;

/**
 * Gives access to the view used as the toolbar shadow.
 */
public interface ToolbarShadowInteraction {
    View getToolbarShadow();
}
