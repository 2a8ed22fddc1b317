/*
 * Contract between the trash screen and its presenter. It loads the current folder's notes, looks
 * up notes and folders by id, and restores or erases single notes. It also restores the current
 * folder or all trash data, empties the trash, builds the toolbar path title, and says whether the
 * current folder is the trash itself.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.trash;

import com.taldevo.nimbusnote.material.v4.architecture.BasePanelPresenter;
import com.taldevo.nimbusnote.material.v4.db.tables.FolderObj;
import com.taldevo.nimbusnote.material.v4.db.tables.NoteObj;

abstract class TrashPresenter extends BasePanelPresenter<TrashView> {
    abstract void loadList();
    abstract String getAvailableForRestoreNoteParentId(String noteGlobalId);
    abstract void restoreNoteFromTrash(String noteGlobalId);
    abstract NoteObj getNote(String noteGlobalId);
    abstract void eraseNoteFromTrash(String noteGlobalId);
    abstract void emptyTrash();
    abstract String getAvailableForRestoreFolderParentId();
    abstract FolderObj getFolder(String folderId);
    abstract void restoreFolderFromTrash();
    abstract boolean isTrashFolder();
    abstract boolean isAvailableDataForRestoreFromTrash();
    abstract void restoreAllDataFromTrash();
    abstract String getCurrentFolderFullPathInTrash();
}
