/*
 * Abstract presenter contract for a note information panel, typed to NoteInfoView through
 * BasePanelPresenter; its members are package-private, so only subclasses in this package can
 * implement them.
 */
package co.lorretia.note.fragment.note_info;

import co.lorretia.note.db.tables.NoteObj;
import co.lorretia.note.fragment.BasePanelPresenter;

import java.util.ArrayList;

public abstract class NoteinfoPresenter extends BasePanelPresenter<NoteInfoView> {

    abstract void loadList();
    abstract void updateAddedDate(long dateAdd);
    abstract void invertNoteEditMode();

    abstract NoteObj getNote();
    /**
     * Subclasses turn the list of parents into one path string.
     */
    abstract String getFullParentPathFromParentsArray(ArrayList<String> parentsArr);
    abstract long getNoteAddedDateInMillis();
    abstract String getNoteUrl();
    abstract boolean isNoteChanged();
    abstract boolean canEdit();
    abstract void updateNote();
}
