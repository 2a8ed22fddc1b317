/*
 * String constants naming note fields wherever a field is referenced by name; most values equal
 * the camel-cased constant name, but a few differ, as noted below, so trace a field by its value
 * rather than by its constant.
 */
package com.taldevo.nimbusnote.material.v4.db.column;

public class NoteObj_Column {

    /**
     * Shares the "globalId" value with the other column classes.
     */
    public static final String GLOBAL_ID = "globalId";

    public static final String PARENT_ID = "parentId";
    public static final String ROOT_PARENT_ID = "rootParentId";
    public static final String TITLE = "title";
    public static final String TITLE_INSENSITIVE = "titleInsensitive";
    public static final String TYPE = "type";
    public static final String ROLE = "role";

    public static final String COLOR_INT = "colorInt";
    public static final String COLOR = "color";
    public static final String LOCATION_LAT = "locationLat";
    public static final String LOCATION_LNG = "locationLng";
    /**
     * The value is "locationAddress", spelled differently from the constant name, so a text search
     * for the constant will not find the field name.
     */
    public static final String LOCATION_ADRRESS = "locationAddress";
    public static final String URL = "url";
    public static final String REMINDER_EXIST = "reminderExist";
    public static final String REMINDER_LABEL = "reminderLabel";
    public static final String TODO_EXIST = "todoExist";
    public static final String FIRST_IMAGE = "firstImage";
    public static final String ATTACHMENTS_IN_LIST_EXIST = "attachmentsInListExist";
    public static final String ATTACHMENTS_IN_LIST_COUNT = "attachmentsInListCount";
    /**
     * The constant is singular but its value is the plural "tags".
     */
    public static final String TAG = "tags";
    public static final String ACTIVE_TODO_COUNT = "todoCount";

    public static final String DATE_UPDATED = "dateUpdated";
    public static final String DATE_ADDED = "dateAdded";
    public static final String SYNC_DATE = "syncDate";

    public static final String UNIQUE_USER_NAME = "uniqueUserName";

    public static final String NEED_SYNC = "needSync";
    public static final String EXIST_ON_SERVER = "existOnServer";
    public static final String IS_MAYBE_IN_TRASH = "isMaybeInTrash";
    public static final String FAVORITE = "favorite";
    public static final String IS_MORE_THAN_LIMIT = "isMoreThanLimit";

    public static final String TEXT_ATTACHMENT_GLOBAL_ID = "textAttachmentGlobalId";

    public static final String IS_TEMP = "isTemp";
    /**
     * The value is all lower case, "editnote", unlike the camel-case values around it.
     */
    public static final String EDITNOTE = "editnote";
    public static final String SHORT_TEXT = "shortText";

    public static final String INDEX = "index";
    public static final String IS_DOWNLOADED = "isDownloaded";
    public static final String IS_ENCRYPTED = "isEncrypted";
}
