package co.lorretia.nimbusnote.fragment.notes;

import android.view.View;

import co.lorretia.note.db.tables.NoteObj;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Map;

/**
 * List callback for the note context menu dialog. It captures the fragment, a map, a string array,
 * a string, the note and an int when the menu is built.
 */
public final /* synthetic */ class ContextMenuSelectionListener implements MaterialDialog.ListCallback {
    private final /* synthetic */ NotesFragment f$0;
    private final /* synthetic */ Map f$1;
    private final /* synthetic */ String[] f$2;
    private final /* synthetic */ String f$3;
    private final /* synthetic */ NoteObj f$4;
    private final /* synthetic */ int f$5;

    public /* synthetic */ ContextMenuSelectionListener(NotesFragment notesFragment, Map map, String[] strArr, String str, NoteObj noteObj, int i) {
        this.f$0 = notesFragment;
        this.f$1 = map;
        this.f$2 = strArr;
        this.f$3 = str;
        this.f$4 = noteObj;
        this.f$5 = i;
    }

    @Override
    public final void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
        // Every selection goes to NotesFragment's static handler. The captured values come first,
        // followed by the dialog arguments unchanged.
        NotesFragment._lambda$showContextMenu$23(this.f$0, this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, materialDialog, view, i, charSequence);
    }
}
