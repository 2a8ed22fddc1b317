/*
 * Hooks a row holder implements to show and clear a highlight.
 */
package com.taldevo.nimbusnote.material.v4.adapters.drag_and_drop;

public interface ItemTouchHelperViewHolder {

    public void onItemSelected();

    public void onItemClear();
}
