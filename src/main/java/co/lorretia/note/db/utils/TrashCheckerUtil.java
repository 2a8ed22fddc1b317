/*
 * Answers whether a note or folder is flagged as maybe in the trash, by loading it through its DAO
 * and reading its isMaybeInTrash value.
 */
package co.lorretia.note.db.utils;

import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.dao.FolderObjDao;
import co.lorretia.note.db.dao.NoteObjDao;
import co.lorretia.note.db.tables.FolderObj;
import co.lorretia.note.db.tables.NoteObj;

public class TrashCheckerUtil {

  public static boolean isNoteInTrash(String noteGlobalId) {
    NoteObjDao dao = DaoProvider.getNoteObjDao();
    NoteObj noteObj = dao.get(noteGlobalId);
    // An id with no stored record gives false, the same as a record whose flag is false.
    return noteObj != null && noteObj.realmGet$isMaybeInTrash();
  }

  public static boolean isFolderInTrash(String folderGlobalId) {
    FolderObjDao dao = DaoProvider.getFolderObjDao();
    FolderObj folderObj = dao.get(folderGlobalId);
    return folderObj != null && folderObj.realmGet$isMaybeInTrash();
  }
}
