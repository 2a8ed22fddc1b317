package com.taldevo.nimbusnote.material.v4.ui.views.fab;

import android.view.View;

/**
 * Common control for a floating action button. dettach drops the held views, and afterwards view
 * calls are skipped.
 */
public interface FabButton {

    void hide();
    void show();
    boolean isExpanded();
    void collapse();
    void expand();
    View getView();
    void dettach();
}
