/*
 * Defines trash operations for folders, notes, tags and attachments: moving items to trash,
 * restoring them, erasing them and emptying the whole trash. It also declares checks of whether an
 * item is in trash and lookups of parent ids for restored notes and folders.
 */
package co.lorretia.note.db.dao;

public interface TrashDao {
    boolean checkIfTrashFolder(String globalId);

    void emptyTrashI();

    void moveFolderToTrashI(String globalId);

    void moveNoteToTrashI(String globalId);

    void restoreFolderFromTrashI(String globalId);

    String getAvailableForRestoreNoteParentId(String globalId);

    String getAvailableForRestoreFolderParentId(String globalId);

    boolean checkIfNoteInTrash(String globalId);

    boolean checkIfFolderInTrash(String globalId);

    /**
     * Takes a tag title rather than a global id, as do the other tag methods.
     */
    boolean checkIfTagInTrashOrRemoved(String tagTitle);

    void restoreAllFromTrashI();

    void eraseFolderFromTrashI(String globalId);

    void restoreNoteFromTrashI(String globalId);

    void eraseNoteFromTrashI(String globalId);

    String getFolderPathInTrash(String parentId);

    void moveTagToTrashFromTagsI(String tagTitle);

    void restoreTagFromTrashI(String tagTitle);

    void eraseTagFromTrashFromTagsI(String tagTitle);

    void moveAttachToTrashI(String attachGlobalId);

    void restoreAttachFromTrashI(String attachGlobalId, String parentId);

    void eraseAttachFromTrashI(String attachGlobalId);

    void moveMyNotesFolderDataToTrashI();

    void restoreMyNotesFolderDataFromTrashI(long dateInSecForRestoreFrom);
}
