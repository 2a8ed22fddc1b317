/*
 * Shared base for the notes adapters: each bound NoteObj row is handed to the subclass's
 * onBindNoteObjViewHolder, and each row gets a stable ID from its note. It also tracks whether the
 * current note sort is one of the date-added sorts. The constructor and setNotes both read that
 * sort, so a list swapped in after the user changes the sort is bound with the new flag.
 */
package co.lorretia.note.adapter.notes;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;

import co.lorretia.note.adapter.base.LazyRecyclerBaseV2Adapter;
import co.lorretia.note.adapter.base.OrmaBaseViewV2Holder;
import co.lorretia.note.adapter.beans.OrderedCollection;
import co.lorretia.note.db.tables.NoteObj;
import co.lorretia.note.utils.SortTypeUtil;

public abstract class BaseNotesListAdapter<VH extends OrmaBaseViewV2Holder> extends LazyRecyclerBaseV2Adapter<NoteObj, VH> {
    /**
     * Static, so it is shared by every instance of every subclass; the constructor resets it to 0
     * and each bind overwrites it with the last bound position.
     */
    public static int CURRENT_POS = 0;
    public boolean isDateAddedSelected;

    public BaseNotesListAdapter(Context context, OnDoubleClickListener itemClickListener) {
        super(context, itemClickListener);
        setHasStableIds(true);
        CURRENT_POS = 0;
        int sortType = SortTypeUtil.getNoteSort();
        // sort types 3 and 8 sort by date added
        isDateAddedSelected = sortType == 3 || sortType == 8;
    }

    @Override
    public long getItemId(int position) {
        // IDs come from the note rather than the position, so they stay stable when items move, as
        // setHasStableIds(true) requires.
        return items.get(position).getUniqueId();
    }

    protected abstract void onBindNoteObjViewHolder(VH holder, NoteObj noteObj, int position);

    @Override
    public void onBindRealmViewHolder(VH holder, NoteObj noteObj, int post) {
        CURRENT_POS = post;
        onBindNoteObjViewHolder(holder, noteObj, post);
    }

    public void setNotes(RecyclerView recyclerView, int firstVisibleItemPosition, int lastVisibleItemPosition,
                         OrderedCollection<NoteObj> notes) {
        try {
            int sortType = SortTypeUtil.getNoteSort();
            // Re-read here so rows bound after the swap below reflect a sort change made since
            // construction.
            isDateAddedSelected = (sortType == 3
                    || sortType == 8);

            if (recyclerView != null) {
                initSelectMode(recyclerView.getContext());
            }

            swapItems(notes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
