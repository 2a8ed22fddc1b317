package com.taldevo.nimbusnote.material.v4.callbacks.interactions;

import android.view.View;

import com.taldevo.nimbusnote.material.v4.ui.views.ToolbarLayoutView;

/**
 * Gives access to the toolbar container and its four toolbar layouts.
 */
public interface ToolbarInteraction {
    View getToolbarsContainer();
    ToolbarLayoutView getToolbarLayout1();
    ToolbarLayoutView getToolbarLayout2();
    ToolbarLayoutView getToolbarLayout3();
    ToolbarLayoutView getToolbarLayout4();
}
