/*
 * Deprecated viewer and presenter pair; the presenter's type bound accepts only viewers that
 * implement invalidateToolbar. All three types are marked @Deprecated.
 */
package com.taldevo.nimbusnote.material.v4.contracts;

import ablack13.blackhole_core.BH_FragmentViewer;
import ablack13.blackhole_core.BH_Presenter;

@Deprecated
public interface ToolbarContract {

    @Deprecated
    interface FragmentViewer extends BH_FragmentViewer {
        void invalidateToolbar();
    }

    @Deprecated
    interface Presenter<T extends FragmentViewer> extends BH_Presenter<T> {
        void init();
        void invalidate();
    }
}
