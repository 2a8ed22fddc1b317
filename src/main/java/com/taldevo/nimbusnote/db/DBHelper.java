/*
 * Holds the SQLite schema for the notes database: public string constants name every table and
 * column, and the two SQLiteOpenHelper callbacks turn them into tables. When no database file
 * exists, onCreate builds all seven tables in their final shape. When the file carries a lower
 * version than the one passed to the constructor, onUpgrade appends the columns and the reminder
 * table added since that version. Both paths build SQL by concatenating the same constants, so
 * changing a column string here changes the schema of new installs and of upgrades alike.
 */
package com.taldevo.nimbusnote.db;

import ablack13.blackhole_core.utils.Logger;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper{

    /**
     * A second store name ending in .realm; this helper never opens it, since the constructor
     * passes NIMBUS_NOTE_DB.
     */
    public static  final  String NIMBUS_NOTE_DB4 = "NimbusNoteDB4.realm";
    /**
     * File name of the SQLite database that this helper creates and opens.
     */
    public static  final  String NIMBUS_NOTE_DB = "NimbusNoteDB";
    public static final int CURRENT_VERSION = 11;
    /**
     * Version handed to SQLiteOpenHelper, so 6 is what gets stored in the file; a file at 1 to 5
     * triggers onUpgrade, and the cases there must together bring any of those up to this number.
     */
    public static final int LAST_3X_VERSION = 6;

    // ===== note table =====
    public static final String NOTE_TABLE = "note_table";
    /**
     * Every table uses "_id" as its autoincrementing integer key, the column name Android's
     * CursorAdapter looks for.
     */
    public static final String NOTE_ID = "_id";
    public static final String NOTE_GLOBAL_ID = "global_id";
    public static final String NOTE_PARENT_ID = "parent_id";
    public static final String NOTE_ROOT_PARENT_ID = "root_parent_id";
    public static final String NOTE_INDEX = "note_index";
    public static final String NOTE_DATE_ADDED = "date_added";
    public static final String NOTE_DATE_UPDATED = "date_updated";
    public static final String NOTE_TYPE = "type";
    public static final String NOTE_TITLE = "title";
    public static final String NOTE_TEXT = "text";
    public static final String NOTE_SHORT_TEXT = "short_text";
    public static final String NOTE_LOCATION_LAT = "location_lat";
    public static final String NOTE_LOCATION_LNG = "location_lng";
    public static final String NOTE_LOCATION_ADDRESS = "note_location_address";
    public static final String NOTE_TAGS = "tags";
    public static final String NOTE_URL = "url";
    /**
     * The only note column created as INTEGER; every other note column, dates and flags included,
     * gets TEXT affinity, so numbers and booleans written to them are stored as text.
     */
    public static final String NOTE_ATTACHMENTS = "attachment";
    public static final String NOTE_UNIQUE_USER_NAME = "unique_user_name";
    public static final String NOTE_IS_DOWNLOADED = "is_downloaded";
    public static final String NOTE_FIRST_IMAGE = "first_image";
    /**
     * The stored column is named "is_most_open", not after this constant, so queries must go
     * through the constant rather than a guessed literal.
     */
    public static final String NOTE_IS_MORE_THAN_LIMIT = "is_most_open";
    public static final String NOTE_IS_SYNCED = "is_synced";
    public static final String NOTE_ROLE = "role";
    public static final String NOTE_REMINDER = "reminder";
    public static final String NOTE_EXIST_ON_SERVER = "exist_on_server";
    public static final String NOTE_TEMP = "note_temp";
    public static final String NOTE_REMINDER_LABEL  = "reminder_label";
    public static final String NOTE_TODO_COUNT = "todo_count";

    // ===== folder table =====
    public static final String FOLDER_TABLE = "folder_table";
    /**
     * Folder columns reuse the note table's names (_id, global_id, parent_id, title and others),
     * so any query joining the two must qualify columns by table.
     */
    public static final String FOLDER_ID = "_id";
    public static final String FOLDER_GLOBAL_ID = "global_id";
    public static final String FOLDER_PARENT_ID = "parent_id";
    public static final String FOLDER_ROOT_PARENT_ID = "root_parent_id";
    public static final String FOLDER_INDEX = "folder_index";
    public static final String FOLDER_TYPE = "type";
    public static final String FOLDER_TITLE = "title";
    public static final String FOLDER_TAGS = "tags";
    public static final String FOLDER_DATE_ADDED = "date_added";
    public static final String FOLDER_DATE_UPDATED = "date_updated";
    public static final String FOLDER_UNIQUE_USER_NAME = "unique_user_name";
    public static final String FOLDER_EXIST_ON_SERVER = "exist_on_server";

    // =============       attachment           =======================
    public static final String ATTACHMENT_TABLE = "attachment_table";
    public static final String ATTACHMENT_ID = "_id";
    public static final String ATTACHMENT_GLOBAL_ID = "global_id";
    public static final String ATTACHMENT_PARENT_ID = "parent_id";
    public static final String ATTACHMENT_LOCATION = "location";
    public static final String ATTACHMENT_TYPE = "type";
    public static final String ATTACHMENT_TYPE_EXTRA = "type_extra";
    public static final String ATTACHMENT_DATE_ADDED = "date_added";
    public static final String ATTACHMENT_SIZE = "size";
    public static final String ATTACHMENT_UNIQUE_USER_NAME = "unique_user_name";
    public static final String ATTACHMENT_LOCAL_PATH = "loc_path";
    public static final String ATTACHMENT_FORMAT = "format";
    public static final String ATTACHMENT_IN_LIST = "in_list";
    public static final String ATTACHMENT_DISPLAY_NAME = "display_name";

    ////==========  tag table ==============

    public static final String TAG_TABLE = "tag_table";
    public static final String TAG_ID = "_id";
    public static final String TAG_TITLE = "title";
    public static final String TAG_SIZE = "size";
    public static final String TAG_DATE_ADDED = "date_added";
    public static final String TAG_DATE_UPDATED = "date_updated";
    public static final String TAG_UNIQUE_USER_NAME = "unique_user_name";

    //= ==============todo table ====================

    public static final String TODO_TABLE = "todo_table";
    public static final String TODO_ID = "_id";
    public static final String TODO_GLOBAL_ID = "global_id";
    public static final String TODO_PARENT_ID = "parent_id";
    /**
     * The literal is "date_addded"; databases already created hold a column with exactly that
     * name, so changing the string would stop queries from finding it there.
     */
    public static final String TODO_DATE_ADDED = "date_addded";
    public static final String TODO_LABEL = "label";
    public static final String TODO_CHECKED = "checked";
    public static final String TODO_UNIQUE_USER_NAME = "unique_user_name";

    //=================sync table====================================

    public static final String SYNC_TABLE = "sync_table";
    public static final String SYNC_ID = "_id";
    public static final String SYNC_GLOBAL_ID = "global_id";
    public static final String SYNC_JSON_STR = "sync_json_str";
    public static final String SYNC_OBJECT_TYPE = "sync_object_type";
    /**
     * These SYNC_OBJECT_TYPE_* values and SYNC_TYPE_UPDATE and SYNC_TYPE_REMOVE are not among the
     * columns in the sync table's CREATE statement; their prefixes pair them with the
     * sync_object_type and sync_type columns.
     */
    public static final String SYNC_OBJECT_TYPE_NOTE =  "sync_object_type_note";
    public static final String SYNC_OBJECT_TYPE_FOLDER =  "sync_object_type_folder";
    public static final String SYNC_OBJECT_TYPE_TAG =  "sync_object_type_tag";
    public static final String SYNC_OBJECT_TYPE_TODO =  "sync_object_type_todo";
    public static final String SYNC_OBJECT_TYPE_ATTACHMENT =  "sync_object_type_attachment";
    public static final String SYNC_TYPE = "sync_type";
    public static final String SYNC_TYPE_UPDATE = "update";
    public static final String SYNC_TYPE_REMOVE = "remove";
    public static final String SYNC_UNIQUE_USER_NAME = "unique_user_name";
    public static final String SYNC_ANNEX = "sync_annex";
    public static final String SYNC_DATE_ADDED = "sync_date_added";

    ////////////////REMINDERS////////////////////

    public static final String REMINDER_TABLE = "reminder_table";
    /**
     * Unlike the groups above, these reminder names are not final, so the SQL built in onCreate
     * and onUpgrade uses whatever value each holds at the moment the statement is concatenated.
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


    /**
     * The leading space lets it follow a column name directly, e.g. TAG_TITLE + text gives "title
     * TEXT"; where a caller also adds " " the doubled space is harmless to SQLite.
     */
    private String text = " TEXT";
    /**
     * Has no leading space, so every use adds " " before it; AUTOINCREMENT keeps SQLite from
     * reusing the ids of deleted rows.
     */
    private String intPrimaryKey = "INTEGER PRIMARY KEY AUTOINCREMENT";


    /**
     * Passes no CursorFactory and version 6; the file is not opened here but on the first
     * getReadableDatabase or getWritableDatabase call, which is when onCreate or onUpgrade runs.
     */
    public DBHelper(Context context) {
        super(context, NIMBUS_NOTE_DB, null, LAST_3X_VERSION);
    }

    /**
     * Runs only for a brand-new file and onUpgrade is not called after it, so it must create the
     * full current schema itself: every column an upgrade step adds has to appear here too.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order here differs from upgraded databases, where ALTER TABLE appends at the end
        // (root_parent_id is fourth here but comes after reminder on a version-1 file), so cursors
        // must look columns up by name, not by index.
        db.execSQL("CREATE TABLE " + NOTE_TABLE + " ( "
                + NOTE_ID + " " + intPrimaryKey + ", "
                + NOTE_GLOBAL_ID + text +", "
                + NOTE_PARENT_ID + text +", "
                + NOTE_ROOT_PARENT_ID + text +", "
                + NOTE_INDEX + " " + text + ", "
                + NOTE_DATE_ADDED + text + ", "
                + NOTE_DATE_UPDATED + text + ", "
                + NOTE_TYPE + text + ", "
                + NOTE_TITLE + text + ", "
                + NOTE_TEXT + text + ", "
                + NOTE_SHORT_TEXT + text +", "
                + NOTE_LOCATION_LAT + text +", "
                + NOTE_LOCATION_LNG + text +", "
                + NOTE_TAGS + text + ", "
                + NOTE_URL + text + ", "
                + NOTE_ATTACHMENTS + " INTEGER, "
                + NOTE_UNIQUE_USER_NAME + text + ", "
                + NOTE_FIRST_IMAGE + text + ", "
                + NOTE_IS_DOWNLOADED + text + ", "
                + NOTE_IS_MORE_THAN_LIMIT + text + ", "
                + NOTE_IS_SYNCED +text+ ", "
                + NOTE_ROLE +text+", "
                + NOTE_REMINDER +text+", "
                + NOTE_EXIST_ON_SERVER + text +", "
                + NOTE_LOCATION_ADDRESS + text +", "
                + NOTE_TEMP+text+", "
                + NOTE_REMINDER_LABEL+text +", "
                + NOTE_TODO_COUNT + text
                + ");");

        db.execSQL("CREATE TABLE " + FOLDER_TABLE + " ( "
                + FOLDER_ID + " " + intPrimaryKey + ", "
                + FOLDER_GLOBAL_ID + text +", "
                + FOLDER_PARENT_ID + text + ", "
                + FOLDER_ROOT_PARENT_ID + text + ", "
                + FOLDER_INDEX + text + ", "
                + FOLDER_TYPE + text + ", "
                + FOLDER_TITLE + text + ", "
                + FOLDER_TAGS + text + ", "
                + FOLDER_DATE_ADDED + text + ", "
                + FOLDER_DATE_UPDATED + text + ", "
                + FOLDER_EXIST_ON_SERVER + text +", "
                + FOLDER_UNIQUE_USER_NAME + text
                + ");");

        db.execSQL("CREATE TABLE " + ATTACHMENT_TABLE + " ( "
                + ATTACHMENT_ID + " " + intPrimaryKey + ", "
                + ATTACHMENT_GLOBAL_ID + text +", "
                + ATTACHMENT_PARENT_ID + text + ", "
                + ATTACHMENT_LOCATION + text + ", "
                + ATTACHMENT_TYPE + text + ", "
                + ATTACHMENT_TYPE_EXTRA + text + ", "
                + ATTACHMENT_DATE_ADDED + text + ", "
                + ATTACHMENT_SIZE + text + ", "
                + ATTACHMENT_UNIQUE_USER_NAME + text +", "
                + ATTACHMENT_LOCAL_PATH + text +", "
                + ATTACHMENT_FORMAT + text + ", "
                + ATTACHMENT_IN_LIST + text + ", "
                + ATTACHMENT_DISPLAY_NAME + text
                + ");");

        db.execSQL("CREATE TABLE " + TAG_TABLE + " ( "
                + TAG_ID + " " + intPrimaryKey + ", "
                + TAG_TITLE + text + ", "
                + TAG_SIZE + text + ", "
                + TAG_DATE_ADDED + text + ", "
                + TAG_DATE_UPDATED + text + ", "
                + TAG_UNIQUE_USER_NAME + text
                + ");");

        db.execSQL("CREATE TABLE " + TODO_TABLE + " ( "
                + TODO_ID + " " + intPrimaryKey + ", "
                + TODO_GLOBAL_ID + text +", "
                + TODO_PARENT_ID + text + ", "
                + TODO_DATE_ADDED + text + ", "
                + TODO_LABEL + text + ", "
                + TODO_CHECKED + text + ", "
                + TODO_UNIQUE_USER_NAME + text
                + ");");

        db.execSQL("CREATE TABLE " + SYNC_TABLE + " ( "
                + SYNC_ID + " " + intPrimaryKey + ", "
                + SYNC_GLOBAL_ID + text +", "
                + SYNC_JSON_STR + text + ", "
                + SYNC_OBJECT_TYPE + text + ", "
                + SYNC_TYPE + text + ", "
                + SYNC_UNIQUE_USER_NAME + text + ", "
                + SYNC_ANNEX +text +", "
                + SYNC_DATE_ADDED +text
                + ");");

        // Includes phone, which a version-1 file only gains in case 2 of onUpgrade.
        db.execSQL("CREATE TABLE " + REMINDER_TABLE + " ( "
                + REMINDER_ID + " " + intPrimaryKey + ", "
                + REMINDER_PARENT_ID + text + ", "
                + REMINDER_LABEL + text + ", "
                + REMINDER_DATE + text + ", "
                + REMINDER_LAT + text + ", "
                + REMINDER_LNG + text + ", "
                + REMINDER_PHONE + text + ", "
                + REMINDER_REPEAT + text + ", "
                + REMINDER_PRIORITY + text + ", "
                + REMINDER_UNIQUE_USER_NAME + text + ");");
    }

    /**
     * Switches on oldVersion only and ignores newVersion; no case has a break, so execution starts
     * at the stored version and falls through every later case. Example: a file at version 3 runs
     * case 3 (root_parent_id and exist_on_server on notes and folders), case 4 (note_temp) and
     * case 5 (reminder_label), ending at the version-6 schema. An oldVersion of 6 or more matches
     * no case and changes nothing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Logs both versions so the path taken through the switch can be traced.
        Logger.d("onUpgrade", "oldVersion: "+oldVersion + " newVersion: "+newVersion);
        switch (oldVersion){
            case 1:
                sqLiteDatabase.execSQL("ALTER TABLE " + NOTE_TABLE + "  ADD COLUMN " + NOTE_REMINDER + " TEXT;");
                // Created without the phone column; fall-through into case 2 adds it straight
                // after, so a version-1 file depends on the later cases running too.
                sqLiteDatabase.execSQL("CREATE TABLE " + REMINDER_TABLE + " ( "
                        + REMINDER_ID + " " + intPrimaryKey + ", "
                        + REMINDER_PARENT_ID + text + ", "
                        + REMINDER_LABEL + text + ", "
                        + REMINDER_DATE + text + ", "
                        + REMINDER_LAT + text + ", "
                        + REMINDER_LNG + text + ", "
                        + REMINDER_REPEAT + text + ", "
                        + REMINDER_PRIORITY + text + ", "
                        + REMINDER_UNIQUE_USER_NAME + text + ");");
            // Cases must stay in ascending order without break; a new schema step belongs as a new
            // case after 5, together with raising the version the constructor passes.
            case 2:
                sqLiteDatabase.execSQL("ALTER TABLE " + NOTE_TABLE + "  ADD COLUMN " + NOTE_LOCATION_ADDRESS + " TEXT;");
                sqLiteDatabase.execSQL("ALTER TABLE " + REMINDER_TABLE + "  ADD COLUMN " + REMINDER_PHONE + " TEXT;");
            case 3:
                // ADD COLUMN fails if the column already exists, so each step may only run on
                // files older than it, which entering the switch at oldVersion ensures.
                sqLiteDatabase.execSQL("ALTER TABLE " + NOTE_TABLE + " ADD COLUMN " + NOTE_ROOT_PARENT_ID + " TEXT;");
                sqLiteDatabase.execSQL("ALTER TABLE " + FOLDER_TABLE + "  ADD COLUMN " + FOLDER_ROOT_PARENT_ID + " TEXT;");
                sqLiteDatabase.execSQL("ALTER TABLE " + NOTE_TABLE + "  ADD COLUMN " + NOTE_EXIST_ON_SERVER + " TEXT;");
                sqLiteDatabase.execSQL("ALTER TABLE " + FOLDER_TABLE + "  ADD COLUMN " + FOLDER_EXIST_ON_SERVER + " TEXT;");
            case 4:
                sqLiteDatabase.execSQL("ALTER TABLE " + NOTE_TABLE + " ADD COLUMN "+NOTE_TEMP+" TEXT;");
            case 5:
                // Last step; after it an upgraded file has every column through version 6.
                sqLiteDatabase.execSQL("ALTER TABLE " + NOTE_TABLE + " ADD COLUMN " +NOTE_REMINDER_LABEL+" TEXT;");
        }
    }
}
