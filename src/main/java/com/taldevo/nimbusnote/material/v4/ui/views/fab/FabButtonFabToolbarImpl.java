/*
 * Implements FabButton with a FloatingActionButton and a FabToolbar. A click on the fab calls
 * expand. expand first tells the callback whether labels should show, based on AppConf, then
 * expands the toolbar and increments the AppConf expand counter. hide and show do anything only if
 * the button was built visible. collapse waits 100 ms and checks again before sliding the fab
 * back. dettach clears both views, after which view operations do nothing and getView returns
 * null.
 */
package com.taldevo.nimbusnote.material.v4.ui.views.fab;

import android.support.design.widget.FloatingActionButton;
import android.view.View;

import com.bowyer.app.fabtoolbar.FabToolbar;
import com.taldevo.nimbusnote.utils.AppConf;

public class FabButtonFabToolbarImpl implements FabButton {

    private Callback callback;

    /**
     * Fixed at construction. When false, hide and show have no effect.
     */
    private boolean isVisible;
    private FloatingActionButton fab;
    private FabToolbar fabToolbar;

    public FabButtonFabToolbarImpl(FloatingActionButton fab, FabToolbar fabToolbar,
                                   boolean isVisible, Callback callback) {
        this.isVisible = isVisible;
        this.fab = fab;
        this.fabToolbar = fabToolbar;
        this.callback = callback;

        fab.setOnClickListener(view -> {
            expand();
        });

        // The toolbar is linked to this fab before any expand, since expandFab and slideInFab act
        // on that pair.
        fabToolbar.setFab(fab);



        // When isVisible is false, visibility is not changed and stays as the layout set it.
        if (isVisible) {
            fab.setVisibility(View.VISIBLE);
            fabToolbar.setVisibility(View.VISIBLE);
        }
    }




    @Override
    public void hide() {
        if (isVisible && fab != null) {
            fab.hide();
        }
    }

    @Override
    public void show() {
        if (isVisible && fab != null) {
            fab.show();
        }
    }

    @Override
    public boolean isExpanded() {
        return fabToolbar != null && fabToolbar.isFabExpanded();
    }

    @Override
    public void collapse() {
        if (fabToolbar != null) {
            // The check is repeated after the delay because dettach may have cleared fabToolbar,
            // or the toolbar may already have collapsed, in the meantime.
            fabToolbar.postDelayed(() -> {
                        if (fabToolbar != null && fabToolbar.isFabExpanded()) {
                            fabToolbar.slideInFab();
                        }
                    }, 100);
        }
    }

    @Override
    public void expand() {


        if(callback != null) {
            callback.setFabLabelsVisibility(
                    AppConf.get().isNeedToShowFabLabels());
        }

        if (fabToolbar != null) {
            fabToolbar.expandFab();
        }


        // The counter is incremented even after dettach, when no toolbar is expanded.
        AppConf.get().incrementExpandFabCount();
    }

    @Override
    public View getView() {
        return fab;
    }

    @Override
    public void dettach() {
        fab = null;
        fabToolbar = null;
    }


    /**
     * Lets the owner show or hide the fab labels just before each expand.
     */
    public interface Callback {

        void setFabLabelsVisibility(boolean isVisible);
    }
}
