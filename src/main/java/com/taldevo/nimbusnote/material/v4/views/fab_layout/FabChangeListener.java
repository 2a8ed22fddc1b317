/*
 * Callback pair reporting that a FAB view has expanded or collapsed.
 */
package com.taldevo.nimbusnote.material.v4.views.fab_layout;

import android.view.View;

public interface FabChangeListener {
    void onFabExpanded(View fabView);
    void onFabCollapsed(View fabView);
}
