/*
 * Declares the trash operations for folders, notes, tags and attachments: checks whether an item
 * is in the trash, moving to and restoring from the trash, erasing, and finding the parent to
 * restore to. Items are identified by global id, tags by title.
 */
package com.taldevo.nimbusnote.material.v4.db.dao;

public interface TrashDao {

    boolean checkIfTrashFolder(String folGlobalId);

    void emptyTrashI();

    void moveFolderToTrashI(String folGlobalId);

    void moveNoteToTrashI(String noteGlobalId);

    String getAvailableForRestoreNoteParentId(String noteGlobalId);

    String getAvailableForRestoreFolderParentId(String folGlobalId);

    boolean checkIfNoteInTrash(String noteGlobalId);

    boolean checkIfFolderInTrash(String folGlobalId);

    boolean checkIfTagInTrashOrRemoved(String tagTitle);

    void restoreAllFromTrashI();

    void eraseFolderFromTrashI(String folGlobalId);

    void restoreFolderFromTrashI(String folGlobalId);

    void eraseNoteFromTrashI(String noteGlobalId);

    void restoreNoteFromTrashI(String noteGlobalId);

    String getFolderPathInTrash(String noteGlobalId);

    void moveTagToTrashFromTagsI(String tagTitle);

    void restoreTagFromTrashI(String tagTitle);

    void eraseTagFromTrashFromTagsI(String tagTitle);

    void moveAttachToTrashI(String attachGlobalId);

    void restoreAttachFromTrashI(String attachGlobalId, String parentId);

    void eraseAttachFromTrashI(String attachGlobalId);

    void moveMyNotesFolderDataToTrashI();

    /**
     * Takes a time in seconds, which TrashDaoImpl passes unchanged to FolderObjDao.
     */
    void restoreMyNotesFolderDataFromTrashI(long dateInSecForRestoreFrom);
}
