/*
 * Pairs a fragment view that can redraw its toolbar with a presenter that sets up and invalidates
 * it.
 */
package com.taldevo.image_picker.ui;

import ablack13.blackhole_core.BH_FragmentViewer;
import ablack13.blackhole_core.BH_Presenter;

public interface ToolbarContract {

    interface FragmentViewer extends BH_FragmentViewer{
        void invalidateToolbar();
    }

    interface Presenter<T extends FragmentViewer> extends BH_Presenter<T>{

        void init();
        void invalidate();
    }
}
