/*
 * Holds the values needed to handle a pick from a note's context-menu list dialog and passes each
 * selection to a static handler on NotesFragment. All six values are fixed at construction, so the
 * handler works with the note, id, labels, map and transfer status as they were when the menu was
 * built.
 */
package co.lorretia.nimbusnote.fragment.notes;

import android.view.View;

import co.lorretia.note.db.tables.NoteObj;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Map;

public final /* synthetic */ class ContextMenuSelectionListener implements MaterialDialog.ListCallback {
    private final /* synthetic */ NotesFragment notesFragment;
    private final /* synthetic */ Map listModeMap;
    private final /* synthetic */ String[] menuLabels;
    private final /* synthetic */ String globalId;
    private final /* synthetic */ NoteObj noteObj;
    private final /* synthetic */ int transferNoteStatus;

    public /* synthetic */ ContextMenuSelectionListener(NotesFragment notesFragment, Map listModeMap, String[] menuLabels, String globalId, NoteObj noteObj, int transferNoteStatus) {
        this.notesFragment = notesFragment;
        this.listModeMap = listModeMap;
        this.menuLabels = menuLabels;
        this.globalId = globalId;
        this.noteObj = noteObj;
        this.transferNoteStatus = transferNoteStatus;
    }

    @Override
    public final void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
        // The captured values go first, then the dialog, the clicked view, the item position i and
        // its text, in the order the handler's parameter list declares.
        NotesFragment._lambda$showContextMenu$23(this.notesFragment, this.listModeMap, this.menuLabels, this.globalId, this.noteObj, this.transferNoteStatus, materialDialog, view, i, charSequence);
    }
}
