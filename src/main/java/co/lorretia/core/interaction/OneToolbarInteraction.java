/*
 * Contract exposing one toolbar view and the View that contains it.
 */
package co.lorretia.core.interaction;

import android.view.View;

import co.lorretia.core.ui.view.ToolbarLayoutView;

public interface OneToolbarInteraction {
    ToolbarLayoutView getToolbar1();

    View getOneToolbarContainer();
}
