/*
 * Holds the string keys for attachment records as public compile-time constants, with no state or
 * methods. Callers refer to each key by its constant name. Because the values are constant
 * expressions, the compiler copies them into every class that references them, so a changed value
 * takes effect there only after those classes are recompiled.
 */
package co.lorretia.note.db.column;

public class AttachmentObj_Column {
    public static final String UNIQUE_USER_NAME = "uniqueUserName";
    public static final String GLOBAL_ID = "globalId";
    public static final String TEMP_NAME = "tempName";
    public static final String FILE_UUID = "fileUUID";
    public static final String PARENT_ID = "parentId";
    public static final String EXTENSION = "extension";
    public static final String DISPLAY_NAME = "displayName";
    public static final String OLD_DISPLAY_NAME = "oldDisplayName";
    public static final String SIZE = "size";
    public static final String TYPE = "type";
    public static final String TYPE_EXTRA = "typeExtra";
    public static final String LOCATION = "location";
    public static final String DATE_ADDED = "dateAdded";
    public static final String SYNC_DATE = "syncDate";
    public static final String LOCAL_PATH = "localPath";
    public static final String IS_DOWNLOADED = "isDownloaded";
    public static final String IS_ATTACHED_TO_NOTE = "isAttachedToNote";
    public static final String WORK_SPACE_ID = "workSpaceId";
    public static final String IS_ENCRYPTED = "isEncrypted";
    /**
     * Its value differs from LOCAL_PATH's, so the two paths are stored under separate keys.
     */
    public static final String ENCRYPTED_LOCAL_PATH = "encryptedLocalPath";
    public static final String IN_LIST = "inList";
}
