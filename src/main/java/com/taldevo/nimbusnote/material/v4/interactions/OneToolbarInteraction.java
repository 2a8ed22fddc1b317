package com.taldevo.nimbusnote.material.v4.interactions;

import android.view.View;

import com.taldevo.nimbusnote.material.v4.ui.views.ToolbarLayoutView;

/**
 * Gives access to the single toolbar and its container.
 */
public interface OneToolbarInteraction {
    ToolbarLayoutView getToolbar1();
    View getOneToolbarContainer();

}
