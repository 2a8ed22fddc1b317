/*
 * Holds one shared instance of each DAO implementation, created when the class is first
 * initialized, and hands it out through static getters so all callers use the same object.
 */
package com.taldevo.nimbusnote.material.v4.db.dao;

public class DaoProvider {
    /**
     * These initializers run once during class initialization, which the JVM serializes, and
     * nothing here reassigns the fields, so each getter returns the same instance on every call.
     */
    private static NoteObjDao noteObjDao = new NoteObjDaoImpl();
    private static FolderObjDao folderObjDao = new FolderObjDaoImpl();
    private static TagObjDao tagObjDao = new TagObjDaoImpl();
    private static ReminderObjDao reminderObjDao = new ReminderObjDaoImpl();
    private static TodoObjDao todoObjDao = new TodoObjDaoImpl();
    private static AttachmentObjDao attachmentObjDao = new AttachmentObjDaoImpl();
    private static TrashDao trashDao = new TrashDaoImpl();

    public static NoteObjDao getNoteObjDao() {
        return noteObjDao;
    }

    public static FolderObjDao getFolderObjDao() {
        return folderObjDao;
    }

    public static TagObjDao getTagObjDao() {
        return tagObjDao;
    }

    public static ReminderObjDao getReminderObjDao() {
        return reminderObjDao;
    }

    public static TodoObjDao getTodoObjDao() {
        return todoObjDao;
    }

    public static AttachmentObjDao getAttachmentObjDao() {
        return attachmentObjDao;
    }

    public static TrashDao getTrashDao() {
        return trashDao;
    }
}
