package co.lorretia.note.adapter.drag_and_drop;

/**
 * Lets a view holder react to being picked up and released in a drag.
 */
public interface ItemTouchHelperViewHolder {

    void onItemSelected();

    void onItemClear();
}
