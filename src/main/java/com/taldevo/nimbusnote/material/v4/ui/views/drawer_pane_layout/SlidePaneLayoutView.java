/*
 * Base class for wrappers around a slidable pane. It holds the viewer only through a weak
 * reference and leaves opening, closing, open state, layout access and scroll exclusion to
 * subclasses.
 */
package com.taldevo.nimbusnote.material.v4.ui.views.drawer_pane_layout;

import android.view.View;

import java.lang.ref.WeakReference;

public abstract class SlidePaneLayoutView<T extends SlidePaneLayoutContract> {


    private WeakReference<T> viewer;

    public SlidePaneLayoutView(T viewer) {
        this.viewer = new WeakReference<>(viewer);
    }

    /**
     * Returns null once the viewer has been garbage collected.
     */
    protected T getViewer(){
        return viewer.get();
    }

    public abstract void setExcludeViewScroll(View exludeView);

    public abstract void collapse();

    public abstract void expand();

    public abstract View getLayout();

    public abstract boolean isOpen();
}
