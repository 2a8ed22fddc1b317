/*
 * Abstract base that holds a view and an optional change listener, while subclasses decide how
 * open state, expand and collapse work; FabLayout calls these through its own methods.
 */
package com.taldevo.nimbusnote.material.v4.views.fab_layout;

import android.view.View;

public abstract class FabView {

    private View view;
    private FabChangeListener listener;

    public FabView(View view, FabChangeListener listener) {
        this.view = view;
        this.listener = listener;
    }

    public View getView() {
        return this.view;
    }

    /**
     * Returns whatever the constructor got, which may be null, so callers must check before
     * notifying.
     */
    protected FabChangeListener getChangeListener() {
        return this.listener;
    }

    public abstract boolean isOpen();

    public abstract void collapse();

    public abstract void expand();
}
