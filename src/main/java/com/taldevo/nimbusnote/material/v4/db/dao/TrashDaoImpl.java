/*
 * Implements TrashDao by forwarding each call to the folder, note, tag or attachment DAO obtained
 * from DaoProvider at the moment of the call. It holds no state of its own. checkIfTrashFolder is
 * the only method with its own logic, a comparison with a fixed id; every other method makes
 * exactly one delegate call and returns that call's result, if any.
 */
package com.taldevo.nimbusnote.material.v4.db.dao;

public class TrashDaoImpl implements TrashDao {

    /**
     * The literal is placed first so a null id returns false instead of throwing.
     */
    @Override
    public boolean checkIfTrashFolder(String folGlobalId) {
        return "trash".equals(folGlobalId);
    }

    /**
     * Emptying the whole trash is handled entirely by the folder DAO.
     */
    @Override
    public void emptyTrashI() {
        FolderObjDao folderObjDao = DaoProvider.getFolderObjDao();
        folderObjDao.emptyTrashI();
    }

    @Override
    public void moveFolderToTrashI(String folGlobalId) {
        FolderObjDao folderObjDao = DaoProvider.getFolderObjDao();
        folderObjDao.moveFolderToTrashI(folGlobalId);
    }

    @Override
    public void moveNoteToTrashI(String noteGlobalId) {
        NoteObjDao noteObjDao = DaoProvider.getNoteObjDao();
        noteObjDao.moveNoteToTrashI(noteGlobalId);
    }

    @Override
    public void restoreFolderFromTrashI(String folGlobalId) {
        FolderObjDao folderObjDao = DaoProvider.getFolderObjDao();
        folderObjDao.restoreFolderFromTrashI(folGlobalId);
    }


    /**
     * Returns whatever parent id the note DAO chooses for restoring; this class adds no checks.
     */
    @Override
    public String getAvailableForRestoreNoteParentId(String noteGlobalId) {
        NoteObjDao noteObjDao = DaoProvider.getNoteObjDao();
        return noteObjDao.getAvailableForRestoreNoteParentId(noteGlobalId);
    }

    @Override
    public String getAvailableForRestoreFolderParentId(String folGlobalId) {
        FolderObjDao folderObjDao = DaoProvider.getFolderObjDao();
        return folderObjDao.getAvailableForRestoreFolderParentId(folGlobalId);
    }

    @Override
    public boolean checkIfNoteInTrash(String parentId) {
        NoteObjDao noteObjDao = DaoProvider.getNoteObjDao();
        return noteObjDao.checkIfNoteInTrash(parentId);
    }


    @Override
    public boolean checkIfFolderInTrash(String folGlobalId) {
        FolderObjDao folderObjDao = DaoProvider.getFolderObjDao();
        return folderObjDao.checkIfFolderInTrash(folGlobalId);
    }

    /**
     * Delegates to the tag DAO's checkIfTagInTrash only, so the result is that method's answer.
     */
    @Override
    public boolean checkIfTagInTrashOrRemoved(String tagTitle) {
        TagObjDao tagObjDao = DaoProvider.getTagObjDao();
        return tagObjDao.checkIfTagInTrash(tagTitle);
    }

    /**
     * Restoring everything goes through the folder DAO's restoreAllFoldersFromTrashI.
     */
    @Override
    public void restoreAllFromTrashI() {
        FolderObjDao folderObjDao = DaoProvider.getFolderObjDao();
        folderObjDao.restoreAllFoldersFromTrashI();
    }

    @Override
    public void eraseFolderFromTrashI(String folGlobalId) {
        FolderObjDao folderObjDao = DaoProvider.getFolderObjDao();
        folderObjDao.eraseFolderFromTrashI(folGlobalId);
    }

    @Override
    public void restoreNoteFromTrashI(String noteGlobalId) {
        NoteObjDao noteObjDao = DaoProvider.getNoteObjDao();
        noteObjDao.restoreNoteFromTrashI(noteGlobalId);
    }

    @Override
    public void eraseNoteFromTrashI(String noteGlobalId) {
        NoteObjDao noteObjDao = DaoProvider.getNoteObjDao();
        noteObjDao.eraseNoteFromTrashI(noteGlobalId);
    }

    /**
     * Although it takes a note id, the path is looked up by the folder DAO.
     */
    @Override
    public String getFolderPathInTrash(String noteGlobalId) {
        FolderObjDao folderObjDao = DaoProvider.getFolderObjDao();
        return folderObjDao.getFolderPathInTrash(noteGlobalId);
    }

    /**
     * Maps to the tag DAO's moveTagToTrashI; the names differ between the two interfaces.
     */
    @Override
    public void moveTagToTrashFromTagsI(String tagTitle){
        TagObjDao tagObjDao = DaoProvider.getTagObjDao();
        tagObjDao.moveTagToTrashI(tagTitle);
    }

    /**
     * Maps to restoreTagFromTrashFromTagsI on the tag DAO, the reverse naming of
     * moveTagToTrashFromTagsI.
     */
    @Override
    public void restoreTagFromTrashI(String tagTitle) {
        TagObjDao tagObjDao = DaoProvider.getTagObjDao();
        tagObjDao.restoreTagFromTrashFromTagsI(tagTitle);
    }

    @Override
    public void eraseTagFromTrashFromTagsI(String tagTitle) {
        TagObjDao tagObjDao = DaoProvider.getTagObjDao();
        tagObjDao.eraseTagFromTrashFromTagsI(tagTitle);
    }

    @Override
    public void moveAttachToTrashI(String attachGlobalId) {
        AttachmentObjDao attachmentObjDao = DaoProvider.getAttachmentObjDao();
        attachmentObjDao.moveAttachmentToTrashI(attachGlobalId);
    }

    /**
     * The parentId given by the caller is passed through unchanged to the attachment DAO.
     */
    @Override
    public void restoreAttachFromTrashI(String attachGlobalId, String parentId) {
        AttachmentObjDao attachmentObjDao = DaoProvider.getAttachmentObjDao();
        attachmentObjDao.restoreAttachmentFromTrashI(attachGlobalId, parentId);
    }

    @Override
    public void eraseAttachFromTrashI(String attachGlobalId) {
        AttachmentObjDao attachmentObjDao = DaoProvider.getAttachmentObjDao();
        attachmentObjDao.eraseAttachFromTrashI(attachGlobalId);
    }

    /**
     * Moves the data through the folder DAO's moveMyNotesDataToTrashI.
     */
    @Override
    public void moveMyNotesFolderDataToTrashI() {
        FolderObjDao folderObjDao = DaoProvider.getFolderObjDao();
        folderObjDao.moveMyNotesDataToTrashI();
    }

    /**
     * The time in seconds goes unchanged to the folder DAO's restoreMyNotesDataFromTrashI.
     */
    @Override
    public void restoreMyNotesFolderDataFromTrashI(long dateInSecForRestoreFrom) {
        FolderObjDao folderObjDao = DaoProvider.getFolderObjDao();
        folderObjDao.restoreMyNotesDataFromTrashI(dateInSecForRestoreFrom);
    }

}
