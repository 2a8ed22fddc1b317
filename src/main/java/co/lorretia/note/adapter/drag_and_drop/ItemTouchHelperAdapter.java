package co.lorretia.note.adapter.drag_and_drop;

/**
 * Callback contract for moving an item between positions or dismissing it.
 */
public interface ItemTouchHelperAdapter {

    boolean onItemMoved(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
