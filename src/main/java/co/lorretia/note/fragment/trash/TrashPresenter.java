/*
 * Declares the operations a trash panel presenter must provide, typed to TrashView through
 * BasePanelPresenter; concrete subclasses supply listing, emptying, restoring and erasing of
 * trashed notes and folders.
 */
package co.lorretia.note.fragment.trash;

import co.lorretia.note.db.tables.FolderObj;
import co.lorretia.note.db.tables.NoteObj;
import co.lorretia.note.fragment.BasePanelPresenter;

/**
 * Package-private, so only classes in this package can extend or reference it.
 */
abstract class TrashPresenter
    extends BasePanelPresenter<TrashView> {

  abstract void loadList();
  abstract boolean canEdit();
  abstract void emptyTrash();
  abstract boolean isTrashFolder();
  abstract void restoreNoteFromTrash(String noteGlobalId);
  abstract void eraseNoteFromTrash(String noteGlobalId);
  abstract void restoreAllDataFromTrash();
  abstract void restoreFolderFromTrash();
  abstract boolean isAvailableDataForRestoreFromTrash();
  abstract String getCurrentFolderFullPathInTrash();

  abstract String getAvailableForRestoreFolderParentId();
  abstract String getAvailableForRestoreNoteParentId(String noteGlobalId);

  /**
   * Notes are looked up by global id, while folders take a remote id.
   */
  abstract NoteObj getNote(String noteGlobalId);
  abstract FolderObj getFolder(String folderRemoteId);


}
