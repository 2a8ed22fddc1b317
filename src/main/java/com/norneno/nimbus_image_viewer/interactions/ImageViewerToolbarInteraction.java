/*
 * Contract for any component exposing an AppCompat support Toolbar through one getter.
 */
package com.norneno.nimbus_image_viewer.interactions;

import android.support.v7.widget.Toolbar;

public interface ImageViewerToolbarInteraction {

    Toolbar getToolbar();
}
