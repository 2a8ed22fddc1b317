/*
 * Collects the string keys for folder records as public static final constants with no behaviour
 * of their own. Several values, such as uniqueUserName, globalId, parentId and workSpaceId, are
 * the same strings that other key classes in this package declare separately. A change to one of
 * them here does not carry over to the others.
 */
package co.lorretia.note.db.column;

public class FolderObj_Column {
    public static final String UNIQUE_USER_NAME = "uniqueUserName";
    public static final String GLOBAL_ID = "globalId";
    public static final String PARENT_ID = "parentId";
    public static final String TYPE = "type";
    public static final String TITLE = "title";
    public static final String TITLE_INSENSITIVE = "titleInsensitive";
    public static final String COLOR = "color";
    public static final String COLOR_INT = "colorInt";
    public static final String INDEX = "index";
    public static final String EXIST_ON_SERVER = "existOnServer";
    public static final String NEED_SYNC = "needSync";
    public static final String DATE_ADDED = "dateAdded";
    public static final String DATE_UPDATED = "dateUpdated";
    public static final String SYNC_DATE = "syncDate";
    public static final String IS_SHARED = "isShared";
    public static final String WORK_SPACE_ID = "workSpaceId";
    public static final String IS_MAYBE_IN_TRASH = "isMaybeInTrash";
    public static final String ROOT_PARENT_ID = "rootParentId";
    public static final String ONLY_OFFLINE = "onlyOffline";
}
