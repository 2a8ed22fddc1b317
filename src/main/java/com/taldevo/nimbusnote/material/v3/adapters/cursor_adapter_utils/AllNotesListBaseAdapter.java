package com.taldevo.nimbusnote.material.v3.adapters.cursor_adapter_utils;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;

import com.taldevo.nimbusnote.material.v3.models.beans.Note;

/**
 * The base of the notes list's row layouts: a RecyclerView adapter over a notes cursor that moves
 * the cursor to each row before the subclass binds it.
 */
public abstract class AllNotesListBaseAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * Taps on a note row, as the row layouts tell them apart.
     */
    public interface OnDoubleClickListener {
        void onItemSingleClickListener(Note note, int pos);

        void onItemDoubleClickListener(Note note, int pos);

        void onItemLongClickListener(Note note, int pos);
    }

    /**
     * The row bound last; HidingRecyclerViewScrollListener reads it to show the scroll-to-top
     * button.
     */
    public static int CURRENT_POS;

    private Cursor cursor;

    public AllNotesListBaseAdapter(Context context, Cursor cursor) {
        this.cursor = cursor;
    }

    public Cursor getCursor() {
        return cursor;
    }

    /**
     * Shows the new cursor and closes the old one.
     */
    public void changeCursor(Cursor newCursor) {
        if (newCursor == cursor) {
            return;
        }
        Cursor old = cursor;
        cursor = newCursor;
        notifyDataSetChanged();
        if (old != null && !old.isClosed()) {
            old.close();
        }
    }

    @Override
    public int getItemCount() {
        return cursor == null || cursor.isClosed() ? 0 : cursor.getCount();
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        if (cursor.moveToPosition(position)) {
            onBindViewHolder(holder, cursor);
        }
    }

    public abstract void onBindViewHolder(VH holder, Cursor cursor);
}
