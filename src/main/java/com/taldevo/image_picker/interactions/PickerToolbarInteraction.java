/*
 * Gives picker components a way to ask their host for a Toolbar.
 */
package com.taldevo.image_picker.interactions;

import android.support.v7.widget.Toolbar;

public interface PickerToolbarInteraction {

    Toolbar getToolbar();

}
