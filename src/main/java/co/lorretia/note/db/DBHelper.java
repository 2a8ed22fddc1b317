/*
 * Defines the legacy SQLite notes database, NimbusNoteDB, with its table and column names, along
 * with the file names of the Realm databases for notes and workspaces. The helper is opened at
 * LAST_3X_VERSION. Android therefore calls onCreate for a new file, which builds seven tables with
 * all their columns, and onUpgrade for a file stored at a lower version, which brings it forward
 * step by step. All SQL is assembled by joining the name constants below. Renaming a constant
 * changes the statements built afterwards but not the tables already on disk. CURRENT_VERSION is
 * not the helper's version; DbVersionControlManager writes it to a config file.
 */
package co.lorretia.note.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import co.lorretia.core.utils.Logger;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * Not the SQLite version of this helper; DbVersionControlManager writes it into db.cfg
     * together with the app's version name.
     */
    static public final int CURRENT_VERSION = 25;
    static public final int CURRENT_WORKSPACE_VERSION = 4;
    /**
     * The version NimbusNoteDB is opened at; onUpgrade has steps for stored versions 1 to 5 to
     * reach it.
     */
    public final static int LAST_3X_VERSION = 6;
    /**
     * Holds its own leading space, and the statements add another before it, so a column reads
     * like "title  TEXT"; SQLite ignores the extra whitespace.
     */
    private String text = " TEXT";
    /**
     * Used for every table's _id column: SQLite assigns the ids, and AUTOINCREMENT keeps them from
     * being reused after deletes.
     */
    private String intPrimaryKey = "INTEGER PRIMARY KEY AUTOINCREMENT";

    /**
     * Name of the SQLite file this helper opens; the Realm file names below are used elsewhere,
     * not by this helper.
     */
    static public final String NIMBUS_NOTE_DB = "NimbusNoteDB";
    static public final String DEFAULT_NIMBUS_NOTE_DB4 = "NimbusNoteDB4.realm";
    static public final String DEFAULT_NIMBUS_WORKSPACE = "NimbusNoteWorkSpaces.realm";
    public static final String KEYS_DB4 = "keys.realm";

    /**
     * Chooses the notes Realm file for a workspace id. TextUtils.isEmpty treats null and "" alike,
     * so both give NimbusNoteDB4.realm, while "team1" gives NimbusNoteDB4_team1.realm.
     * WorkSpaceManager caches configurations under this name.
     */
    static public String NIMBUS_NOTE_DB4(String realmName) {
        if (TextUtils.isEmpty(realmName)) return DEFAULT_NIMBUS_NOTE_DB4;
        else return "NimbusNoteDB4_" + realmName + ".realm";
    }

    /**
     * Note
     */
    static public final String NOTE_TABLE = "note_table";
    static public final String REMINDER_TABLE = "reminder_table";
    static public final String NOTE_ID = "_id";
    static public final String NOTE_GLOBAL_ID = "global_id";
    static public final String NOTE_PARENT_ID = "parent_id";
    static public final String NOTE_ROOT_PARENT_ID = "root_parent_id";
    static public final String NOTE_INDEX = "note_index";
    static public final String NOTE_DATE_ADDED = "date_added";
    static public final String NOTE_DATE_UPDATED = "date_updated";
    static public final String NOTE_TYPE = "type";
    static public final String NOTE_TITLE = "title";
    static public final String NOTE_TEXT = "text";
    static public final String NOTE_SHORT_TEXT = "short_text";
    static public final String NOTE_LOCATION_LAT = "location_lat";
    static public final String NOTE_LOCATION_LNG = "location_lng";
    static public final String NOTE_LOCATION_ADDRESS = "note_location_address";
    static public final String NOTE_TAGS = "tags";
    static public final String NOTE_URL = "url";
    static public final String NOTE_ATTACHMENTS = "attachment";
    static public final String FOLDER_EXIST_ON_SERVER = "exist_on_server";
    /**
     * Same column name as FOLDER_EXIST_ON_SERVER; the two don't collide because one is used in the
     * note table and the other in the folder table.
     */
    static public final String NOTE_EXIST_ON_SERVER = "exist_on_server";
    static public final String NOTE_UNIQUE_USER_NAME = "unique_user_name";
    public static final String NOTE_FIRST_IMAGE = "first_image";

    public static final String NOTE_IS_DOWNLOADED = "is_downloaded";
    public static final String NOTE_IS_SYNCED = "is_synced";
    /**
     * The stored column is is_most_open, which doesn't follow the constant's name, so queries have
     * to go through the constant.
     */
    public static final String NOTE_IS_MORE_THAN_LIMIT = "is_most_open";
    public static final String NOTE_ROLE = "role";
    public static final String NOTE_TODO_COUNT = "todo_count";
    public static final String NOTE_REMINDER_LABEL = "reminder_label";
    public static final String NOTE_TEMP = "note_temp";
    /**
     * A text column on the note row itself, separate from the reminder table.
     */
    public static final String NOTE_REMINDER = "reminder";

    /**
     * Folders
     */
    static public final String FOLDER_TABLE = "folder_table";
    static public final String FOLDER_ID = "_id";
    static public final String FOLDER_GLOBAL_ID = "global_id";
    static public final String FOLDER_PARENT_ID = "parent_id";
    static public final String FOLDER_ROOT_PARENT_ID = "root_parent_id";
    static public final String FOLDER_INDEX = "folder_index";
    static public final String FOLDER_TYPE = "type";
    static public final String FOLDER_TITLE = "title";
    static public final String FOLDER_TAGS = "tags";
    static public final String FOLDER_DATE_ADDED = "date_added";
    static public final String FOLDER_DATE_UPDATED = "date_updated";
    static public final String FOLDER_UNIQUE_USER_NAME = "unique_user_name";

    /**
     * Attachments
     */
    static public final String ATTACHMENT_TABLE = "attachment_table";
    static public final String ATTACHMENT_ID = "_id";
    static public final String ATTACHMENT_GLOBAL_ID = "global_id";
    static public final String ATTACHMENT_PARENT_ID = "parent_id";

    static public final String ATTACHMENT_LOCATION = "location";
    static public final String ATTACHMENT_IN_LIST = "in_list";
    static public final String ATTACHMENT_DISPLAY_NAME = "display_name";
    static public final String ATTACHMENT_TYPE = "type";
    static public final String ATTACHMENT_TYPE_EXTRA = "type_extra";
    static public final String ATTACHMENT_SIZE = "size";
    static public final String ATTACHMENT_LOCAL_PATH = "loc_path";
    static public final String ATTACHMENT_DATE_ADDED = "date_added";
    static public final String ATTACHMENT_UNIQUE_USER_NAME = "unique_user_name";
    static public final String ATTACHMENT_FORMAT = "format";

    /**
     * Tags
     */
    static public final String TAG_TABLE = "tag_table";
    static public final String TAG_ID = "_id";
    static public final String TAG_TITLE = "title";
    static public final String TAG_SIZE = "size";
    static public final String TAG_DATE_ADDED = "date_added";
    static public final String TAG_DATE_UPDATED = "date_updated";
    static public final String TAG_UNIQUE_USER_NAME = "unique_user_name";

    /**
     * Todo
     */
    static public final String TODO_TABLE = "todo_table";
    static public final String TODO_ID = "_id";
    static public final String TODO_GLOBAL_ID = "global_id";
    static public final String TODO_PARENT_ID = "parent_id";
    static public final String TODO_DATE_ADDED = "date_addded";
    static public final String TODO_LABEL = "label";
    static public final String TODO_CHECKED = "checked";
    static public final String TODO_UNIQUE_USER_NAME = "unique_user_name";

    /**
     * Sync
     */
    static public final String SYNC_TABLE = "sync_table";
    static public final String SYNC_ID = "_id";
    static public final String SYNC_GLOBAL_ID = "global_id";
    static public final String SYNC_JSON_STR = "sync_json_str";
    static public final String SYNC_OBJECT_TYPE = "sync_object_type";
    static public final String SYNC_TYPE = "sync_type";
    static public final String SYNC_DATE_ADDED = "sync_date_added";
    static public final String SYNC_UNIQUE_USER_NAME = "unique_user_name";
    public static final String SYNC_ANNEX = "sync_annex";

    static public final String SYNC_OBJECT_TYPE_NOTE = "sync_object_type_note";
    static public final String SYNC_OBJECT_TYPE_TAG = "sync_object_type_tag";
    static public final String SYNC_OBJECT_TYPE_FOLDER = "sync_object_type_folder";
    static public final String SYNC_OBJECT_TYPE_ATTACHMENT = "sync_object_type_attachment";
    static public final String SYNC_OBJECT_TYPE_TODO = "sync_object_type_todo";
    static public final String SYNC_TYPE_UPDATE = "update";
    static public final String SYNC_TYPE_REMOVE = "remove";

    /**
     * Reminders
     */
    public static String REMINDER_ID = "_id";
    public static String REMINDER_PARENT_ID = "parent_id";
    public static String REMINDER_LABEL = "label";
    public static String REMINDER_DATE = "date";
    public static String REMINDER_LAT = "lat";
    public static String REMINDER_LNG = "lng";
    public static String REMINDER_PHONE = "phone";

    public static String REMINDER_REPEAT = "repeat";
    public static String REMINDER_PRIORITY = "priority";
    public static String REMINDER_UNIQUE_USER_NAME = "unique_user_name";


    public DBHelper(Context context) {
        // Passes LAST_3X_VERSION, so SQLiteOpenHelper compares the stored version with 6, not with
        // CURRENT_VERSION. With no cursor factory given, the default one is used.
        super(context, NIMBUS_NOTE_DB, null, LAST_3X_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // attachment is the only INTEGER column apart from the _id key; every other note column is
        // TEXT, including dates, flags and coordinates. Every column onUpgrade adds to the note
        // table is also created here, so a new file needs no upgrade step.
        db.execSQL("CREATE TABLE " + NOTE_TABLE + " ( " + NOTE_ID + " " + intPrimaryKey + ", " + NOTE_GLOBAL_ID + " " + text + ", "
                + NOTE_PARENT_ID + " " + text + ", " + NOTE_ROOT_PARENT_ID + " " + text + ", "
                + NOTE_INDEX + " " + text + ", " + NOTE_DATE_ADDED + " " + text + ", " + NOTE_DATE_UPDATED + " " + text + ", "
                + NOTE_TYPE + " " + text + ", " + NOTE_TITLE + " " + text + ", " + NOTE_TEXT + " " + text + ", "
                + NOTE_SHORT_TEXT + " " + text + ", " + NOTE_LOCATION_LAT + " " + text + ", " + NOTE_LOCATION_LNG + " " + text + ", "
                + NOTE_TAGS + " " + text + ", " + NOTE_URL + " " + text + ", " + NOTE_ATTACHMENTS + " INTEGER, "
                + NOTE_UNIQUE_USER_NAME + " " + text + ", " + NOTE_FIRST_IMAGE + " " + text + ", "
                + NOTE_IS_DOWNLOADED + " " + text + ", " + NOTE_IS_MORE_THAN_LIMIT + " " + text + ", "
                + NOTE_IS_SYNCED + " " + text + ", " + NOTE_ROLE + " " + text + ", " + NOTE_REMINDER + " " + text
                + ", " + NOTE_EXIST_ON_SERVER + " " + text
                + ", " + NOTE_LOCATION_ADDRESS + " " + text
                + ", " + NOTE_TEMP + " " + text
                + ", " + NOTE_REMINDER_LABEL + " " + text
                + ", " + NOTE_TODO_COUNT + " " + text + ");");

        // FOLDER_EXIST_ON_SERVER has the same value as the note table's exist_on_server column,
        // and root_parent_id is included here just as case 3 adds it.
        db.execSQL("CREATE TABLE " + FOLDER_TABLE + " ( " + FOLDER_ID + " " + intPrimaryKey + ", " + FOLDER_GLOBAL_ID + " " + text + ", "
                + FOLDER_PARENT_ID + " " + text + ", " + FOLDER_ROOT_PARENT_ID + " " + text + ", "
                + FOLDER_INDEX + " " + text + ", " + FOLDER_TYPE + " "
                + text + ", " + FOLDER_TITLE + " " + text + ", "
                + FOLDER_TAGS + " " + text + ", " + FOLDER_DATE_ADDED + " " + text + ", "
                + FOLDER_DATE_UPDATED + " " + text + ", " + FOLDER_EXIST_ON_SERVER + " " + text + ", "
                + FOLDER_UNIQUE_USER_NAME + " " + text + ");");

        db.execSQL("CREATE TABLE " + ATTACHMENT_TABLE + " ( " + ATTACHMENT_ID + " " + intPrimaryKey + ", "
                + ATTACHMENT_GLOBAL_ID + " " + text + ", " + ATTACHMENT_PARENT_ID + " " + text + ", "
                + ATTACHMENT_LOCATION + " " + text + ", " + ATTACHMENT_TYPE + " " + text + ", "
                + ATTACHMENT_TYPE_EXTRA + " " + text + ", " + ATTACHMENT_DATE_ADDED + " " + text + ", "
                + ATTACHMENT_SIZE + " " + text + ", " + ATTACHMENT_UNIQUE_USER_NAME + " " + text + ", "
                + ATTACHMENT_LOCAL_PATH + " " + text + ", " + ATTACHMENT_FORMAT + " " + text + ", "
                + ATTACHMENT_IN_LIST + " " + text + ", " + ATTACHMENT_DISPLAY_NAME + " " + text + ");");

        db.execSQL("CREATE TABLE " + TAG_TABLE + " ( " + TAG_ID + " " + intPrimaryKey + ", " + TAG_TITLE + " " + text + ", "
                + TAG_SIZE + " " + text + ", " + TAG_DATE_ADDED + " " + text + ", " + TAG_DATE_UPDATED + " " + text + ", "
                + TAG_UNIQUE_USER_NAME + " " + text + ");");
        db.execSQL("CREATE TABLE " + TODO_TABLE + " ( " + TODO_ID + " " + intPrimaryKey + ", " + TODO_GLOBAL_ID + " " + text + ", "
                + TODO_PARENT_ID + " " + text + ", " + TODO_DATE_ADDED + " " + text + ", " + TODO_LABEL + " " + text + ", "
                + TODO_CHECKED + " " + text + ", " + TODO_UNIQUE_USER_NAME + " " + text + ");");

        db.execSQL("CREATE TABLE " + SYNC_TABLE + " ( " + SYNC_ID + " " + intPrimaryKey + ", " + SYNC_GLOBAL_ID + " " + text + ", "
                + SYNC_JSON_STR + " " + text + ", " + SYNC_OBJECT_TYPE + " " + text + ", " + SYNC_TYPE + " " + text + ", "
                + SYNC_UNIQUE_USER_NAME + " " + text + ", " + SYNC_ANNEX + " " + text + ", " + SYNC_DATE_ADDED + " " + text + ");");

        // Built with the phone column, which the upgrade path adds only in its version 2 step.
        db.execSQL("CREATE TABLE " + REMINDER_TABLE + " ( "
                + REMINDER_ID + " " + intPrimaryKey + ", "
                + REMINDER_PARENT_ID + " " + text + ", "
                + REMINDER_LABEL + " " + text + ", "
                + REMINDER_DATE + " " + text + ", "
                + REMINDER_LAT + " " + text + ", "
                + REMINDER_LNG + " " + text + ", "
                + REMINDER_PHONE + " " + text + ", "
                + REMINDER_REPEAT + " " + text + ", "
                + REMINDER_PRIORITY + " " + text + ", "
                + REMINDER_UNIQUE_USER_NAME + " " + text + ");");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.d("onUpgrade", "oldVersion: " + oldVersion + " newVersion: " + newVersion);
        // The cases have no break, so execution starts at the stored version and falls through
        // every later case. A file at version 3 runs cases 3, 4 and 5: it adds root_parent_id and
        // exist_on_server to notes and folders, then note_temp, then reminder_label. newVersion is
        // only logged, and a stored version outside 1 to 5 matches no case.
        switch (oldVersion) {
            case 1:
                // A version 1 file has neither the note reminder column nor the reminder table.
                db.execSQL("ALTER TABLE " + NOTE_TABLE + "  ADD COLUMN " + NOTE_REMINDER + " TEXT;");
                // Created without the phone column, which case 2 just below adds, so this step has
                // to run before that one.
                db.execSQL("CREATE TABLE " + REMINDER_TABLE + " ( "
                        + REMINDER_ID + " " + intPrimaryKey + ", "
                        + REMINDER_PARENT_ID + " " + text + ", "
                        + REMINDER_LABEL + " " + text + ", "
                        + REMINDER_DATE + " " + text + ", "
                        + REMINDER_LAT + " " + text + ", "
                        + REMINDER_LNG + " " + text + ", "
                        + REMINDER_REPEAT + " " + text + ", "
                        + REMINDER_PRIORITY + " " + text + ", "
                        + REMINDER_UNIQUE_USER_NAME + " " + text + ");");
            case 2:
                db.execSQL("ALTER TABLE " + NOTE_TABLE + "  ADD COLUMN " + NOTE_LOCATION_ADDRESS + " TEXT;");
                db.execSQL("ALTER TABLE " + REMINDER_TABLE + "  ADD COLUMN " + REMINDER_PHONE + " TEXT;");
            case 3:
                db.execSQL("ALTER TABLE " + NOTE_TABLE + " ADD COLUMN " + NOTE_ROOT_PARENT_ID + " TEXT;");
                db.execSQL("ALTER TABLE " + FOLDER_TABLE + "  ADD COLUMN " + FOLDER_ROOT_PARENT_ID + " TEXT;");
                db.execSQL("ALTER TABLE " + NOTE_TABLE + "  ADD COLUMN " + NOTE_EXIST_ON_SERVER + " TEXT;");
                db.execSQL("ALTER TABLE " + FOLDER_TABLE + "  ADD COLUMN " + FOLDER_EXIST_ON_SERVER + " TEXT;");
            case 4:
                db.execSQL("ALTER TABLE " + NOTE_TABLE + " ADD COLUMN " + NOTE_TEMP + " TEXT;");
            case 5:
                // The last step; a version 5 file runs only this one.
                db.execSQL("ALTER TABLE " + NOTE_TABLE + " ADD COLUMN " + NOTE_REMINDER_LABEL + " TEXT;");
        }
    }

}
