package com.taldevo.nimbusnote.material.v4.architecture;

import ablack13.blackhole_core.mvp.BasePresenter;
import ablack13.blackhole_core.mvp.BaseView;

import com.taldevo.nimbusnote.material.v4.db.dao.AttachmentObjDao;
import com.taldevo.nimbusnote.material.v4.db.dao.DaoProvider;
import com.taldevo.nimbusnote.material.v4.db.dao.FolderObjDao;
import com.taldevo.nimbusnote.material.v4.db.dao.NoteObjDao;
import com.taldevo.nimbusnote.material.v4.db.dao.ReminderObjDao;
import com.taldevo.nimbusnote.material.v4.db.dao.TagObjDao;
import com.taldevo.nimbusnote.material.v4.db.dao.TodoObjDao;
import com.taldevo.nimbusnote.material.v4.db.dao.TrashDao;

public class BasePanelPresenter<V extends BaseView> extends BasePresenter<V> {
    /**
     * These static fields are filled once, when the class is initialized. Whatever DaoProvider
     * returns at that moment stays in them, and every subclass sees the same references unless a
     * field is reassigned.
     */
    public static NoteObjDao noteObjDao = DaoProvider.getNoteObjDao();
    public static FolderObjDao folderObjDao = DaoProvider.getFolderObjDao();
    public static AttachmentObjDao attachmentObjDao = DaoProvider.getAttachmentObjDao();
    protected static ReminderObjDao reminderObjDao = DaoProvider.getReminderObjDao();
    protected static TodoObjDao todoObjDao = DaoProvider.getTodoObjDao();
    protected static TagObjDao tagObjDao = DaoProvider.getTagObjDao();
    protected static TrashDao trashDao = DaoProvider.getTrashDao();
}
