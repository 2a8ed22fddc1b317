/*
 * Lists the callbacks a pane wrapper sends to its viewer when the pane opens, closes or slides. It
 * also takes in the activity viewer and drawer state contracts.
 */
package com.taldevo.nimbusnote.material.v4.ui.views.drawer_pane_layout;

import ablack13.blackhole_core.BH_ActivityViewer;

import com.taldevo.nimbusnote.material.v4.interactions.DrawerStateChangeInteraction;

public interface SlidePaneLayoutContract extends BH_ActivityViewer,DrawerStateChangeInteraction{


    void onPaneExpanded();
    void onPaneCollapsed();


    /**
     * @param slideOffset slide panel offset
     */
    void onPaneSlide(float slideOffset);

}
