package com.taldevo.nimbusnote.material.v4.adapters.drag_and_drop;

public interface ItemTouchHelperAdapter {

    /**
     * Called when an item has been moved from one position to another.
     *
     * @param fromPosition The start position of the moved item.
     * @param toPosition   The new position of the moved item.
     */
    boolean onItemMoved(int fromPosition, int toPosition);

    /**
     * Called when an item has been dismissed.
     *
     * @param position The position of the item dismissed.
     */
    void onItemDismiss(int position);

}
