/*
 * Callbacks and queries that the trash presenter uses to drive its screen. The presenter reads the
 * folder being shown through getCurrentFolderId and pushes back loaded notes, restore results and
 * basis visibility.
 */
package co.lorretia.note.fragment.trash;

import co.lorretia.core.mvp.BaseView;
import co.lorretia.note.adapter.beans.OrderedCollection;
import co.lorretia.note.db.tables.NoteObj;

interface TrashView extends BaseView {

    void loadFolderNotes(String folderRemoteId);

    void onItemsRestoredFromTrash();

    void onFolderRestoredFromTrash();

    void onAllDataRestoredFromTrash();

    void onNoteRestoredFromTrash();

    void onNoteEraseFromTrash();

    void onEmptyTrash();

    void onNotesLoaded(OrderedCollection<NoteObj> notes);

    String getCurrentFolderId();

    void changeBasisVisibility(boolean visible);

}
