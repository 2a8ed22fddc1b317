/*
 * Shared base for the note list adapters. It keeps a static record of the last bound position and
 * a flag telling subclasses whether the current note sort code is 3 or 8. Subclasses supply
 * onBindNoteObjViewHolder, and the base records the position before delegating to it.
 */
package com.taldevo.nimbusnote.material.v4.adapters.notes;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.taldevo.nimbusnote.material.v4.adapters.base.LazyRecyclerBaseV2Adapter;
import com.taldevo.nimbusnote.material.v4.adapters.beans.OrderedCollection;
import com.taldevo.nimbusnote.material.v4.db.tables.NoteObj;
import com.taldevo.nimbusnote.utils.SortTypeUtil;

import io.realm.OrmaBaseViewV2Holder;

public abstract class BaseNotesListAdapter<VH extends OrmaBaseViewV2Holder> extends LazyRecyclerBaseV2Adapter<NoteObj, VH> {
    /**
     * Static, so every adapter instance shares it; each constructor resets it to 0 and each bind
     * overwrites it.
     */
    public static int CURRENT_POS;

    public BaseNotesListAdapter(Context context, OnDoubleClickListener itemClickListener) {
        super(context, itemClickListener);
        CURRENT_POS = 0;
        int sort = SortTypeUtil.getNoteSort();
        // The flag is recomputed in setNotes, so a sort change is picked up on the next data swap.
        isDateAddedSelected = sort == 3 || sort == 8;
    }

    @Override
    public void onBindRealmViewHolder(VH holder, NoteObj noteObj, int position) {
        CURRENT_POS = position;
        onBindNoteObjViewHolder(holder, noteObj, position);
    }

    protected abstract void onBindNoteObjViewHolder(VH holder, NoteObj noteObj, int position);

    public boolean isDateAddedSelected;

    /**
     * Refreshes the sort flag, sets up select mode from the parent view's context when one is
     * given, and then swaps in the new notes. Any exception is printed and swallowed, so callers
     * receive no failure signal.
     */
    public void setNotes(RecyclerView parentView, int firstVisible,
                         int lastVisible, OrderedCollection<NoteObj> notes) {
        try {
            int sort = SortTypeUtil.getNoteSort();
            isDateAddedSelected = sort == 3 || sort == 8;

            if (parentView != null) {
                Context context = parentView.getContext();
                initSelectMode(context);
            }
            swapItems(notes);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setHasStableIds(boolean hasStableIds) {
        // Whatever value is passed, stable ids stay enabled.
        super.setHasStableIds(true);
    }
}
