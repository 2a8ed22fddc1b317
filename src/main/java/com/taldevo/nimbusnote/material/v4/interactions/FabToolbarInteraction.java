/*
 * Extends BH_Viewer with one accessor returning a FabToolbar.
 */
package com.taldevo.nimbusnote.material.v4.interactions;

import ablack13.blackhole_core.BH_Viewer;

import com.bowyer.app.fabtoolbar.FabToolbar;

public interface FabToolbarInteraction extends BH_Viewer {
    FabToolbar getFabToolbar();
}
