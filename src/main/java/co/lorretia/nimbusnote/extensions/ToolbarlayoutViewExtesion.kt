/*
 * Toggles the shadow view held by the toolbar's context; that context must implement
 * ToolbarShadowInteraction, or the cast throws ClassCastException.
 */
package co.lorretia.nimbusnote.extensions

import android.view.View
import co.lorretia.core.interaction.ToolbarShadowInteraction
import co.lorretia.core.ui.view.ToolbarLayoutView


fun ToolbarLayoutView.hideShadow(){
    (context as ToolbarShadowInteraction).toolbarShadow.visibility = View.GONE
}

fun ToolbarLayoutView.showShadow(){
    (context as ToolbarShadowInteraction).toolbarShadow.visibility = View.VISIBLE
}
