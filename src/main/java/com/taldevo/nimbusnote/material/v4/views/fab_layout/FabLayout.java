/*
 * Thin wrapper that forwards open-state queries, expand, collapse and view access to the FabView
 * it was built with; STATE names the two positions.
 */
package com.taldevo.nimbusnote.material.v4.views.fab_layout;

import android.view.View;

public final class FabLayout {

    private FabView view;

    public FabLayout(FabView view) {
        this.view = view;
    }

    public boolean isOpen() {
        return view.isOpen();
    }

    public void collapse() {
        view.collapse();
    }

    public void expand() {
        view.expand();
    }

    public View getView() {
        return this.view.getView();
    }

    public enum STATE {
        EXPANDED,
        COLLAPSED
    }
}
