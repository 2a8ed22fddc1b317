/*
 * Single-getter contract that exposes only the first toolbar layout view.
 */
package com.taldevo.nimbusnote.material.v4.callbacks.interactions;

import co.lorretia.core.ui.view.ToolbarLayoutView;

public interface Toolbar1Interaction {
    ToolbarLayoutView getToolbarLayout1();
}
