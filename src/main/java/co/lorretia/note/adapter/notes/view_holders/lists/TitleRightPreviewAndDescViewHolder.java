package co.lorretia.note.adapter.notes.view_holders.lists;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import co.lorretia.note.db.tables.NoteObj;
import co.lorretia.note.adapter.notes.NotesBaseViewHolder;

import com.bvblogic.nimbusnote.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * List row with the preview image on the right and the note's short text as description. The image
 * path is the note's first image, handed to the callback given to getImage.
 */
public class TitleRightPreviewAndDescViewHolder extends NotesBaseViewHolder {


  public TitleRightPreviewAndDescViewHolder(ViewGroup parent) {
    super(LayoutInflater.from(parent.getContext()).inflate(R.layout.note_item_right_preview, parent,
        false));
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
