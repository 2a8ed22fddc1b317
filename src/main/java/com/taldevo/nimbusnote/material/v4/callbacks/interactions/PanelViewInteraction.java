/*
 * Single callback that asks the implementer to collapse its panel view.
 */
package com.taldevo.nimbusnote.material.v4.callbacks.interactions;

public interface PanelViewInteraction {
    void collapsePanelView();
}
