/*
 * String constants naming tag fields; unlike the other column classes it defines no GLOBAL_ID
 * constant.
 */
package com.taldevo.nimbusnote.material.v4.db.column;

public class TagObj_Column {

    public static final String PARENT_ID = "parentId";
    public static final String TITLE = "title";
    public static final String TITLE_INSENSITIVE = "titleInsensitive";
    /**
     * A separate name from TITLE: "oldTitle" names a different field.
     */
    public static final String OLD_TITLE = "oldTitle";

    public static final String DATE_UPDATED = "dateUpdated";
    public static final String DATE_ADDED = "dateAdded";

    public static final String UNIQUE_USER_NAME = "uniqueUserName";

    public static final String NEED_SYNC = "needSync";
}
