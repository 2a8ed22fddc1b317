/*
 * A list row view holder that inflates the right-preview layout, passes the note's first image
 * path to the preview callback and supplies no description.
 */
package co.lorretia.note.adapter.notes.view_holders.lists;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import co.lorretia.note.db.tables.NoteObj;
import co.lorretia.note.adapter.notes.NotesBaseViewHolder;

import com.bvblogic.nimbusnote.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class TitleRightPreviewViewHolder extends NotesBaseViewHolder {

  public TitleRightPreviewViewHolder(ViewGroup parent) {
    super(LayoutInflater.from(parent.getContext())
        .inflate(R.layout.note_item_right_preview, parent, false));
  }

  @Override
  public void getImage(NoteObj noteObj, Function1<? super String, Unit> previewImage) {
    previewImage.invoke(noteObj.getFirstImage());
  }

  /**
   * A null description leaves the row with a title and an image only; the AndDesc variant returns
   * the short text instead.
   */
  @Override
  public String getDescription(NoteObj noteObj) {
    return null;
  }
}
