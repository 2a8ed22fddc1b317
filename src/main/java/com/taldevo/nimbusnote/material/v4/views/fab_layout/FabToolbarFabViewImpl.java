/*
 * Adapts a FabToolbar to FabView, so the toolbar is both the view that getView returns and the
 * target of open-state, expand and collapse calls.
 */
package com.taldevo.nimbusnote.material.v4.views.fab_layout;

import com.bowyer.app.fabtoolbar.FabToolbar;

public class FabToolbarFabViewImpl extends FabView {

    private FabToolbar fabToolbar;

    public FabToolbarFabViewImpl(FabToolbar fabToolbar) {
        // No change listener is passed, so getChangeListener returns null for this type.
        super(fabToolbar, null);
        this.fabToolbar = fabToolbar;
    }

    @Override
    public boolean isOpen() {
        return fabToolbar.isFabExpanded();
    }

    @Override
    public void collapse() {
        fabToolbar.slideInFab();
    }

    @Override
    public void expand() {
        fabToolbar.expandFab();
    }
}
