/*
 * Declares the presenter contract that the folders panel's view talks to. It covers listing and
 * searching folders, creating, renaming, colouring and sharing them, trash handling, sorting,
 * transfer preparation and manual sync. FoldersPresenterImpl is the implementation in this
 * package. It reports results back through FoldersView callbacks.
 */
package co.lorretia.note.fragment.folders;

import co.lorretia.note.db.tables.FolderObj;
import co.lorretia.note.db.tables.NoteObj;
import co.lorretia.note.fragment.BasePanelPresenter;

import com.norneno.nimbussdk.net.beans.enums.TransferMode;
import com.norneno.nimbussdk.net.beans.enums.TransferType;

/**
 * Every method is package-private and abstract, so only classes in this package can implement or
 * call them. The generic parameter binds the presenter to FoldersView as its view type.
 */
abstract class FolderPresenter extends BasePanelPresenter<FoldersView> {

    abstract void loadList();

    abstract void renameFolder(String globalId, String newName);

    abstract void changeFoldersSort(int sortType);

    abstract void changeNotesSortByColor(String color);

    abstract void createNewSubfolder(String folderName, String globalId);

    abstract void createNewRootFolder(String folderName);

    abstract void createNewNoteInFolder(String globalId);

    abstract void moveFolderToTrash(String globalId);

    abstract void restoreFolderFromTrash(String globalId);

    abstract void eraseFolderFromTrash(String globalId);

    abstract void restoreAllFromTrash();

    abstract void emptyTrash();

    abstract NoteObj getNote(String menuNoteGlobalId);

    abstract String getSearchQuery();

    abstract void searchQuery(String text);

    /**
     * In FoldersPresenterImpl this does not toggle any local state. It only posts a
     * CollapseFabMenuEvent on the bus.
     */
    abstract void invertBasis();

    abstract boolean isNeedToShowCreateSubfolderTooltip();

    abstract void invertNeedToShowCreateSubfolderTooltip();

    abstract void updateFolderColor(String globalId, String selectedColor);

    abstract boolean checkIfMyNotesFolder(String globalId);

    abstract void moveToTrashMyNotesFolderData();

    abstract void restoreMyNotesDataFromTrash(long dateInSecForRestoreFrom);

    abstract String getAvailableForRestoreFolderParentId(String globalId);

    abstract FolderObj getFolder(String globalId);

    abstract boolean checkIfCanGetSharedLinkFolder(String globalId);

    abstract boolean isFolderShared(String globalId);

    abstract void shareFolder(String globalId);

    abstract void unShareFolder(String globalId);

    abstract boolean checkIfTrashFolder(String globalId);

    abstract boolean checkIfFolderInTrashOrRemove(String globalId);

    abstract void createFolderShortcut(String folderGlobalId);

    abstract boolean canEdit();

    abstract void prepareForTransferring(String folderGlobalId, TransferType transferType, TransferMode transferMode);

    /**
     * Returns an int code that FoldersPresenterImpl derives from connectivity and workspace edit
     * rights, with 0 as its fallback.
     */
    abstract int getTransferFolderStatus(FolderObj folder);

    abstract void makeSync();
}
