/*
 * Routes each trash operation to the folder, note, tag or attachment DAO of this instance's
 * workspace, fetching a fresh DAO from DaoProvider on every call. Moving or restoring folders,
 * notes, the My Notes data or the whole trash also updates reminders and refreshes all widgets.
 * Erasing, emptying and tag or attachment operations only delegate. The reminder and widget
 * updates always run after the DAO call returns.
 */
package co.lorretia.note.db.dao;

import co.lorretia.nimbusnote.widgets.updates.WidgetUpdater;
import co.lorretia.note.db.dao.base.BaseDaoImpl;
import co.lorretia.note.utils.reminders.ReminderServiceManager;

public class TrashDaoImpl extends BaseDaoImpl implements TrashDao {

    /**
     * The workspace id passed here decides which DAOs every method delegates to.
     */
    TrashDaoImpl(String workSpaceId) {
        super(workSpaceId);
    }

    @Override
    public boolean checkIfTrashFolder(String globalId) {
        // The trash is recognised by the literal id "trash"; a null id yields false rather than an
        // exception because equals is called on the literal.
        return "trash".equals(globalId);
    }

    @Override
    public void emptyTrashI() {
        FolderObjDao folderObjDao = DaoProvider.getFolderObjDao(getWorkSpaceId());
        folderObjDao.emptyTrashI();
    }

    @Override
    public void moveFolderToTrashI(String globalId) {
        FolderObjDao folderObjDao = DaoProvider.getFolderObjDao(getWorkSpaceId());
        folderObjDao.moveFolderToTrashI(globalId);
        // A folder move restarts all reminders rather than targeting a single note.
        ReminderServiceManager.restartAllReminders();
        WidgetUpdater.updateAllWidgets();
    }

    @Override
    public void moveNoteToTrashI(String globalId) {
        NoteObjDao noteObjDao = DaoProvider.getNoteObjDao(getWorkSpaceId());
        noteObjDao.moveNoteToTrashI(globalId);
        // Cancels only the reminders whose parent id is this note's id, leaving others running.
        ReminderServiceManager.cancelReminderByParentId(globalId);
        WidgetUpdater.updateAllWidgets();
    }

    @Override
    public void restoreFolderFromTrashI(String globalId) {
        FolderObjDao folderObjDao = DaoProvider.getFolderObjDao(getWorkSpaceId());
        folderObjDao.restoreFolderFromTrashI(globalId);
        ReminderServiceManager.restartAllReminders();
        WidgetUpdater.updateAllWidgets();
    }

    @Override
    public String getAvailableForRestoreNoteParentId(String globalId) {
        NoteObjDao noteObjDao = DaoProvider.getNoteObjDao(getWorkSpaceId());
        return noteObjDao.getAvailableForRestoreNoteParentId(globalId);
    }

    @Override
    public String getAvailableForRestoreFolderParentId(String globalId) {
        FolderObjDao folderObjDao = DaoProvider.getFolderObjDao(getWorkSpaceId());
        return folderObjDao.getAvailableForRestoreFolderParentId(globalId);
    }

    @Override
    public boolean checkIfNoteInTrash(String parentId) {
        NoteObjDao noteObjDao = DaoProvider.getNoteObjDao(getWorkSpaceId());
        return noteObjDao.checkIfNoteInTrash(parentId);
    }

    @Override
    public boolean checkIfFolderInTrash(String globalId) {
        FolderObjDao folderObjDao = DaoProvider.getFolderObjDao(getWorkSpaceId());
        return folderObjDao.checkIfFolderInTrash(globalId);
    }

    @Override
    public boolean checkIfTagInTrashOrRemoved(String tagTitle) {
        TagObjDao tagObjDao = DaoProvider.getTagObjDao(getWorkSpaceId());
        // Consults only the tag DAO's trash check for this title.
        return tagObjDao.checkIfTagInTrash(tagTitle);
    }

    @Override
    public void restoreAllFromTrashI() {
        FolderObjDao folderObjDao = DaoProvider.getFolderObjDao(getWorkSpaceId());
        folderObjDao.restoreAllFoldersFromTrashI();
        ReminderServiceManager.restartAllReminders();
        WidgetUpdater.updateAllWidgets();
    }

    @Override
    public void eraseFolderFromTrashI(String globalId) {
        FolderObjDao folderObjDao = DaoProvider.getFolderObjDao(getWorkSpaceId());
        // Erasing touches neither reminders nor widgets, unlike moves and restores.
        folderObjDao.eraseFolderFromTrashI(globalId);
    }

    @Override
    public void restoreNoteFromTrashI(String globalId) {
        NoteObjDao noteObjDao = DaoProvider.getNoteObjDao(getWorkSpaceId());
        noteObjDao.restoreNoteFromTrashI(globalId);
        // Restoring a single note starts only that note's reminder.
        ReminderServiceManager.startReminder(globalId);
        WidgetUpdater.updateAllWidgets();
    }

    @Override
    public void eraseNoteFromTrashI(String globalId) {
        NoteObjDao noteObjDao = DaoProvider.getNoteObjDao(getWorkSpaceId());
        noteObjDao.eraseNoteFromTrashI(globalId);
    }

    @Override
    public String getFolderPathInTrash(String globalId) {
        FolderObjDao folderObjDao = DaoProvider.getFolderObjDao(getWorkSpaceId());
        return folderObjDao.getFolderPathInTrash(globalId);
    }

    @Override
    public void moveTagToTrashFromTagsI(String tagTitle) {
        TagObjDao tagObjDao = DaoProvider.getTagObjDao(getWorkSpaceId());
        // Tag operations go to the tag DAO keyed by title and leave reminders and widgets
        // untouched.
        tagObjDao.moveTagToTrashI(tagTitle);
    }

    @Override
    public void restoreTagFromTrashI(String tagTitle) {
        TagObjDao tagObjDao = DaoProvider.getTagObjDao(getWorkSpaceId());
        tagObjDao.restoreTagFromTrashFromTagsI(tagTitle);
    }

    @Override
    public void eraseTagFromTrashFromTagsI(String tagTitle) {
        TagObjDao tagObjDao = DaoProvider.getTagObjDao(getWorkSpaceId());
        tagObjDao.eraseTagFromTrashFromTagsI(tagTitle);
    }

    @Override
    public void moveAttachToTrashI(String attachGlobalId) {
        AttachmentObjDao attachmentObjDao = DaoProvider.getAttachmentObjDao(getWorkSpaceId());
        // Attachment operations likewise only delegate to the attachment DAO.
        attachmentObjDao.moveAttachmentToTrashI(attachGlobalId);
    }

    @Override
    public void restoreAttachFromTrashI(String attachGlobalId, String parentId) {
        AttachmentObjDao attachmentObjDao = DaoProvider.getAttachmentObjDao(getWorkSpaceId());
        attachmentObjDao.restoreAttachmentFromTrashI(attachGlobalId, parentId);
    }

    @Override
    public void eraseAttachFromTrashI(String attachGlobalId) {
        AttachmentObjDao attachmentObjDao = DaoProvider.getAttachmentObjDao(getWorkSpaceId());
        attachmentObjDao.eraseAttachFromTrashI(attachGlobalId);
    }

    @Override
    public void moveMyNotesFolderDataToTrashI() {
        FolderObjDao folderObjDao = DaoProvider.getFolderObjDao(getWorkSpaceId());
        folderObjDao.moveMyNotesDataToTrashI();
        ReminderServiceManager.restartAllReminders();
        WidgetUpdater.updateAllWidgets();
    }

    @Override
    public void restoreMyNotesFolderDataFromTrashI(long dateInSecForRestoreFrom) {
        FolderObjDao folderObjDao = DaoProvider.getFolderObjDao(getWorkSpaceId());
        // The time in seconds is forwarded unchanged to the folder DAO, followed by a full
        // reminder restart and widget refresh.
        folderObjDao.restoreMyNotesDataFromTrashI(dateInSecForRestoreFrom);
        ReminderServiceManager.restartAllReminders();
        WidgetUpdater.updateAllWidgets();
    }
}
