/*
 * Single-getter contract for reaching the view used as a toolbar shadow.
 */
package co.lorretia.core.interaction;

import android.view.View;

public interface ToolbarShadowInteraction {
    View getToolbarShadow();
}
