/*
 * Provides the string keys for tag records as public constants. Unlike every other key class
 * shown, it declares no GLOBAL_ID key.
 */
package co.lorretia.note.db.column;

public class TagObj_Column {
    public static final String UNIQUE_USER_NAME = "uniqueUserName";
    public static final String PARENT_ID = "parentId";
    public static final String TITLE = "title";
    public static final String TITLE_INSENSITIVE = "titleInsensitive";
    public static final String DATE_UPDATED = "dateUpdated";
    public static final String DATE_ADDED = "dateAdded";
    /**
     * OLD_TITLE and TITLE map to different keys, oldTitle and title.
     */
    public static final String OLD_TITLE = "oldTitle";
    public static final String NEED_SYNC = "needSync";
    public static final String WORK_SPACE_ID = "workSpaceId";
}
