/*
 * Adapts a MyDrawerLayout and one drawer view to SlidePaneLayoutView. A drawer listener forwards
 * slide offsets, opens and closes to the viewer. On open and close it also posts a
 * DrawerStateChangeInteraction event on Bus, with EXPANDED or COLLAPSED. Construction also
 * schedules a check after 500 ms: if the drawer is already open by then, the viewer gets a full
 * slide of 1f, matching the state after a manual open. isOpen, collapse and expand all act on the
 * drawer view given to the constructor.
 */
package com.taldevo.nimbusnote.material.v4.ui.views.drawer_pane_layout.impl;

import ablack13.blackhole_core.bus.Bus;

import android.support.v4.widget.MyDrawerLayout;
import android.view.View;

import com.taldevo.nimbusnote.material.v4.interactions.DrawerStateChangeInteraction;
import com.taldevo.nimbusnote.material.v4.ui.views.drawer_pane_layout.SlidePaneLayoutContract;
import com.taldevo.nimbusnote.material.v4.ui.views.drawer_pane_layout.SlidePaneLayoutView;

import java.lang.ref.WeakReference;

public class DrawerLayoutPanelViewImpl extends SlidePaneLayoutView{

    /**
     * Neither the layout nor the drawer view is kept alive by this object. getLayout and
     * getDrawerView return null once they are collected.
     */
    private WeakReference<MyDrawerLayout> drawerLayout;
    private WeakReference<View> drawerView;

    public DrawerLayoutPanelViewImpl(MyDrawerLayout drawerLayout, View drawerView, SlidePaneLayoutContract viewer) {
        super(viewer);

        this.drawerLayout = new WeakReference<>(drawerLayout);
        this.drawerView = new WeakReference<>(drawerView);

        drawerLayout.addDrawerListener(new MyDrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                getViewer().onPaneSlide(slideOffset);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                getViewer().onPaneExpanded();
                // The Bus event follows the viewer callback, so listeners elsewhere learn the new
                // state after the viewer has handled it.
                Bus.post(new DrawerStateChangeInteraction.Event(DrawerStateChangeInteraction.Event.STATE.EXPANDED));
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                getViewer().onPaneCollapsed();
                Bus.post(new DrawerStateChangeInteraction.Event(DrawerStateChangeInteraction.Event.STATE.COLLAPSED));
            }

            // Drag and settle state changes are not forwarded. Only slides, opens and closes reach
            // the viewer.
            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

        // The delayed check is scheduled only if a viewer exists at construction time.
        if(getViewer() != null) {
            getLayout().postDelayed(() -> {
                if (isOpen()) {
                    // The nested post sends the full slide on a later message, after the delayed
                    // open check has returned.
                    getLayout().post(() -> getViewer().onPaneSlide(1f));
                }
            }, 500);
        }

    }

    @Override
    public boolean isOpen(){
        // The open state refers to the drawer view passed in, not to any drawer in the layout.
        return  getLayout().isDrawerOpen(getDrawerView());
    }

    @Override
    public void collapse() {
        getLayout().closeDrawer(getDrawerView());
    }

    @Override
    public void expand() {
        getLayout().openDrawer(getDrawerView());
    }

    @Override
    public MyDrawerLayout getLayout() {
        return drawerLayout.get();
    }

    @Override
    public void setExcludeViewScroll(View excludeView) {
        getLayout().setExcludedViewForScrollBehavior(excludeView);
    }

    private View getDrawerView(){
        return drawerView.get();
    }
}
