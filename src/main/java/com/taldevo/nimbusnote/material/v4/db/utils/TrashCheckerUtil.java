/*
 * Reports whether a note or folder, looked up by global id through DaoProvider, has its
 * maybe-in-trash flag set.
 */
package com.taldevo.nimbusnote.material.v4.db.utils;

import com.taldevo.nimbusnote.material.v4.db.dao.DaoProvider;
import com.taldevo.nimbusnote.material.v4.db.dao.FolderObjDao;
import com.taldevo.nimbusnote.material.v4.db.dao.NoteObjDao;
import com.taldevo.nimbusnote.material.v4.db.tables.FolderObj;
import com.taldevo.nimbusnote.material.v4.db.tables.NoteObj;

public class TrashCheckerUtil {

    public static boolean isNoteInTrash(String noteGlobalId) {
        NoteObjDao currentNoteDao = DaoProvider.getNoteObjDao();
        NoteObj note = currentNoteDao.get(noteGlobalId);
        // An id with no stored note yields false rather than an error.
        return note == null ? false : note.realmGet$isMaybeInTrash();
    }

    public static boolean isFolderInTrash(String folderGlobalId) {
        FolderObjDao folderCurrentDao = DaoProvider.getFolderObjDao();
        FolderObj folder = folderCurrentDao.get(folderGlobalId);
        // Same rule as for notes: an id with no stored folder reports false.
        return folder == null ? false : folder.realmGet$isMaybeInTrash();
    }
}
