/*
 * Pairs a fragment viewer, which also receives FabToolbarInteraction calls, with a presenter typed
 * to that viewer that adds an init step.
 */
package com.taldevo.nimbusnote.material.v4.views.fab_layout;

import ablack13.blackhole_core.BH_FragmentViewer;
import ablack13.blackhole_core.BH_Presenter;

import com.taldevo.nimbusnote.material.v4.interactions.FabToolbarInteraction;

public interface FabLayoutContract {

    interface FragmentViewer extends BH_FragmentViewer, FabToolbarInteraction {

    }

    interface Presenter<T extends FragmentViewer> extends BH_Presenter<T> {
        void init();
    }
}
