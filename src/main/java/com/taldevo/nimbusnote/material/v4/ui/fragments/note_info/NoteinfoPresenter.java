/*
 * Declares the presenter operations the note information fragment calls: loading rows, editing the
 * added date and edit mode, reading note details, and saving when leaving the screen.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.note_info;

import com.taldevo.nimbusnote.material.v4.architecture.BasePanelPresenter;
import com.taldevo.nimbusnote.material.v4.db.tables.NoteObj;

import java.util.ArrayList;

public abstract class NoteinfoPresenter extends BasePanelPresenter<NoteInfoView> {
    abstract void loadList();
    abstract void updateAddedDate(long date);
    abstract void invertEditnoteMode();
    abstract NoteObj getNote();
    abstract String getFullParentPathFromParentsArray(ArrayList<String> array);
    abstract long getNoteAddedDateInMillis();
    abstract String getNoteUrl();
    abstract boolean isNoteChanged();
    abstract void updateNote();
}
