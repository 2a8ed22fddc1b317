/*
 * Lets a caller place fragments into a first and a second panel.
 */
package com.taldevo.nimbusnote.material.v4.callbacks.interactions;

import android.support.v4.app.Fragment;

public interface PreviewNotePanelInteraction {
    void setFirstPanel(Fragment firstPanel);
    void setSecondPanel(Fragment secondPanel);
}
