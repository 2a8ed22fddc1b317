/*
 * Contract that exposes one toolbars container view and four separate ToolbarLayoutView getters,
 * numbered one through four.
 */
package co.lorretia.core.interaction;

import android.view.View;

import co.lorretia.core.ui.view.ToolbarLayoutView;

public interface ToolbarInteraction {
    View getToolbarsContainer();

    ToolbarLayoutView getToolbarLayout1();

    ToolbarLayoutView getToolbarLayout2();

    ToolbarLayoutView getToolbarLayout3();

    ToolbarLayoutView getToolbarLayout4();
}
