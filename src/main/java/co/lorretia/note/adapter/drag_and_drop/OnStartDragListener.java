package co.lorretia.note.adapter.drag_and_drop;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Callback asking the owner to begin dragging the given view holder.
 */
public interface OnStartDragListener {

    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
