package co.lorretia.note.adapter.notes.view_holders.plates;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import co.lorretia.note.db.tables.NoteObj;
import co.lorretia.note.adapter.notes.NotesBaseViewHolder;

import com.bvblogic.nimbusnote.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Plate (grid) cell with the preview image on top and the short text below. The image path is
 * the note's first image, handed to the callback given to getImage.
 */
public class TitleTopPreviewAndDescViewHolder extends NotesBaseViewHolder {

  public TitleTopPreviewAndDescViewHolder(ViewGroup parent) {
    super(LayoutInflater.from(parent.getContext()).inflate(R.layout.note_item_top_preview, parent, false));
  }

  @Override
  public String getDescription(NoteObj noteObj) {
    return noteObj.getShortText();
  }

  @Override
  public void getImage(NoteObj noteObj, Function1<? super String, Unit> previewImage) {
    previewImage.invoke(noteObj.getFirstImage());
  }
}
