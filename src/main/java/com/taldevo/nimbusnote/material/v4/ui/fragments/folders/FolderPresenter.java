/*
 * Defines the operations the folders panel asks of its presenter: creating notes and folders,
 * renaming, colouring, sharing, trash moves and restores, sorting, search and list loading. It
 * also answers lookups for single folders and notes, and yes/no checks on where a folder sits. The
 * presenter is bound to a FoldersView through BasePanelPresenter, and its results go back through
 * that view's callbacks.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.folders;

import com.taldevo.nimbusnote.material.v4.architecture.BasePanelPresenter;
import com.taldevo.nimbusnote.material.v4.db.tables.FolderObj;
import com.taldevo.nimbusnote.material.v4.db.tables.NoteObj;

abstract class FolderPresenter extends BasePanelPresenter<FoldersView> {
    abstract void createNewNoteInFolder(String folderId);
    abstract void moveToTrashMyNotesFolderData();
    /**
     * The restore point is a timestamp in seconds, passed unchanged to the trash DAO in the
     * implementation.
     */
    abstract void restoreMyNotesDataFromTrash(long dateInSecForRestoreFrom);
    abstract void createNewRootFolder(String title);
    abstract void createNewSubfolder(String title, String parentId);
    abstract void renameFolder(String globalId, String newTitle);
    abstract void moveFolderToTrash(String globalId);
    abstract void restoreFolderFromTrash(String globalId);
    abstract void eraseFolderFromTrash(String globalId);
    abstract void shareFolder(String globalId);
    abstract void changeFoldersSort(int sortType);
    abstract void restoreAllFromTrash();
    abstract void emptyTrash();
    abstract void invertBasis();
    abstract NoteObj getNote(String globalId);

    abstract void loadList();
    abstract String getSearchQuery();
    abstract void searchQuery(String query);
    abstract boolean isNeedToShowCreateSubfolderTooltip();
    abstract void invertNeedToShowCreateSubfolderTooltip();
    abstract void updateFolderColor(String globalId, String colorHex);

    abstract FolderObj getFolder(String globalId);
    abstract String getAvailableForRestoreFolderParentId(String globatId);
    abstract boolean checkIfCanGetSharedLinkFolder(String globatId);
    abstract boolean checkIfMyNotesFolder(String globatId);
    abstract boolean checkIfTrashFolder(String globatId);
    /**
     * In FoldersPresenterImpl this only asks the trash DAO whether the folder is in trash.
     */
    abstract boolean checkIfFolderInTrashOrRemove(String globatId);
}
