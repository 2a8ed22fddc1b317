/*
 * Single-method contract for handing over a view to exclude from scroll behavior.
 */
package co.lorretia.core.interaction;

import android.view.View;

public interface PanelExcludeScrollBehaviorInteractor {
    void setExcludedViewForScrollBehavior(View excludeFromScrollState);
}
