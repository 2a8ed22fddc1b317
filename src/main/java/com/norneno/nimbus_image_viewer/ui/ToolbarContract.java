/*
 * Defines the view and presenter contract for the image viewer toolbar; the presenter's type
 * parameter ties it to a view that also handles toolbar interactions.
 */
package com.norneno.nimbus_image_viewer.ui;

import ablack13.blackhole_core.BH_FragmentViewer;
import ablack13.blackhole_core.BH_Presenter;

import com.norneno.nimbus_image_viewer.interactions.ImageViewerToolbarInteraction;

public interface ToolbarContract {

    interface FragmentViewer extends BH_FragmentViewer, ImageViewerToolbarInteraction {
        void invalidateToolbar();
    }

    interface Presenter<T extends FragmentViewer> extends BH_Presenter<T> {
        void init();
        void invalidate();
    }
}
