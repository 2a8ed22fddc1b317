package co.lorretia.note.adapter.notes;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import co.lorretia.note.db.tables.NoteObj;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * A note row or cell that shows a description and a preview image; each layout says which text is
 * its description and where its image comes from.
 */
public abstract class NotesBaseViewHolder extends RecyclerView.ViewHolder {

    public NotesBaseViewHolder(View itemView) {
        super(itemView);
    }

    public abstract String getDescription(NoteObj noteObj);

    /**
     * Hands the local path of the note's preview image to the callback.
     */
    public abstract void getImage(NoteObj noteObj, Function1<? super String, Unit> previewImage);
}
