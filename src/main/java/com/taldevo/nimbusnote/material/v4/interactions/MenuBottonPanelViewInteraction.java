/*
 * Single-method contract returning the View used as bottom panel.
 */
package com.taldevo.nimbusnote.material.v4.interactions;

import android.view.View;

public interface MenuBottonPanelViewInteraction {
    View getBottomPanelView();
}
