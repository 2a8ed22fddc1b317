package com.taldevo.nimbusnote.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import co.lorretia.note.db.DBHelper;

import com.taldevo.nimbusnote.account.Account;
import com.taldevo.nimbusnote.beans.Reminder;
import com.taldevo.nimbusnote.net.requestdata.UploadSyncFastRequestData;
import com.taldevo.nimbusnote.net.requestdata.UploadSyncFullRequestData;
import com.taldevo.nimbusnote.synchronization.SyncLog;
import com.taldevo.nimbusnote.utils.AttachementListItem;
import com.taldevo.nimbusnote.utils.ChangeTagItem;
import com.taldevo.nimbusnote.utils.LatLng;
import com.taldevo.nimbusnote.utils.NoteMap;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The 3.x data layer over the SQLite schema of DBHelper (the current app's copy, which the
 * migration to Realm reads). Notes, folders, todos and attachments are keyed
 * by global_id, tags by title, reminders by their note's id. A note's tags are kept as "a,b,"; a
 * tag row's size column keeps the ids of its notes the same way.
 *
 * The int that the writes take is a SyncLog code: WRITE_TRUE records the change in the sync table
 * for the next upload, WRITE_FALSE records nothing (notes changed that way carry is_synced
 * "false"), DELETE clears the pending record, since the change came from or has reached the server.
 */
public class DBOperation {

    /**
     * Creates the connections; it is kept for the life of this object so db() can reopen the
     * database after a close.
     */
    private final DBHelper dbHelper;
    /**
     * Null until the first query; isOpenDBConnection also treats a closed handle as not open, so a
     * closed database is reopened rather than used.
     */
    private SQLiteDatabase db;

    public DBOperation(Context context) {
        dbHelper = new DBHelper(context);
    }

    /**
     * Synchronized so two threads reaching db() at once don't both ask the helper for a
     * connection; an already open handle is kept.
     */
    public synchronized void openDBConnection() {
        if (!isOpenDBConnection()) {
            db = dbHelper.getWritableDatabase();
        }
    }

    public boolean isOpenDBConnection() {
        return db != null && db.isOpen();
    }

    /**
     * Every method below calls this instead of reading the field, so no caller has to open the
     * connection first.
     */
    private SQLiteDatabase db() {
        openDBConnection();
        return db;
    }

    // ===== sync log =====

    private void log(String objectType, String globalId, String syncType, int syncLogCode) {
        // With no id there is nothing to key the record on; WRITE_FALSE leaves any pending record
        // as it was.
        if (globalId == null || syncLogCode == SyncLog.WRITE_FALSE) {
            return;
        }
        // Dropping the earlier record of the same object and type first keeps one pending record
        // each: saving a note twice before an upload leaves one update record, and deleting it
        // afterwards leaves only the remove record. Any code other than WRITE_TRUE stops after
        // this step, which is how DELETE clears a record.
        db().delete(DBHelper.SYNC_TABLE, DBHelper.SYNC_GLOBAL_ID + "=? AND " + DBHelper.SYNC_OBJECT_TYPE + "=?",
                new String[]{globalId, objectType});
        if (syncLogCode == SyncLog.WRITE_TRUE) {
            ContentValues values = new ContentValues();
            values.put(DBHelper.SYNC_GLOBAL_ID, globalId);
            values.put(DBHelper.SYNC_OBJECT_TYPE, objectType);
            values.put(DBHelper.SYNC_TYPE, syncType);
            values.put(DBHelper.SYNC_UNIQUE_USER_NAME, Account.UNIQUE_USER_NAME);
            // Seconds since the epoch, as text: 1234567890123 ms is stored as "1234567890".
            values.put(DBHelper.SYNC_DATE_ADDED, String.valueOf(System.currentTimeMillis() / 1000));
            db().insert(DBHelper.SYNC_TABLE, null, values);
        }
    }

    /**
     * Updates the row whose key column holds the key, or inserts the values as a new row (with the
     * current user's name when they carry none).
     */
    private void upsert(String table, String keyColumn, String key, ContentValues values) {
        // A null key can't match a row, so it goes straight to insert; an update that changes 0
        // rows means the key is new.
        if (key != null && db().update(table, values, keyColumn + "=?", new String[]{key}) > 0) {
            return;
        }
        // Only an insert adds the user's name, so an update leaves the row's owner as it was
        // unless the values carry one.
        if (!values.containsKey("unique_user_name")) {
            values.put("unique_user_name", Account.UNIQUE_USER_NAME);
        }
        db().insert(table, null, values);
    }

    private boolean exists(String table, String keyColumn, String key) {
        // A null key counts as absent, so updateFolder treats a folder without an id as new.
        if (key == null) {
            return false;
        }
        Cursor cursor = db().query(table, new String[]{keyColumn}, keyColumn + "=?", new String[]{key}, null, null, null);
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Null when the key is null, no row matches, or the column holds NULL; with several matches
     * the first row the query returns is used.
     */
    private String getString(String table, String column, String keyColumn, String key) {
        if (key == null) {
            return null;
        }
        return getString(table, column, keyColumn + "=?", new String[]{key});
    }

    private String getString(String table, String column, String selection, String[] args) {
        Cursor cursor = db().query(table, new String[]{column}, selection, args, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    private int count(String table, String selection, String[] args) {
        // COUNT(*) without grouping gives one row, so the 0 fallback only covers an empty cursor.
        Cursor cursor = db().query(table, new String[]{"COUNT(*)"}, selection, args, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Dates are stored as text; a missing or non-numeric value gives the fallback instead of
     * throwing, so "abc" with absent 0 gives 0.
     */
    private static long parseTime(String time, long absent) {
        try {
            return time == null ? absent : Long.parseLong(time);
        } catch (NumberFormatException e) {
            return absent;
        }
    }

    /** "a,b," (or ",a,b,") to its names. */
    private static ArrayList<String> splitList(String list) {
        ArrayList<String> names = new ArrayList<>();
        if (list != null) {
            // Splitting ",a,,b," gives "", "a", "" and "b"; the empty pieces are dropped, so
            // leading, doubled and trailing commas all give [a, b].
            for (String name : list.split(",")) {
                if (!name.isEmpty()) {
                    names.add(name);
                }
            }
        }
        return names;
    }

    /**
     * Every name gets a trailing comma, so [a, b] becomes "a,b," and an empty list becomes ""; the
     * comma-wrapped LIKE patterns below rely on that trailing comma.
     */
    private static String joinList(ArrayList<String> names) {
        StringBuilder list = new StringBuilder();
        for (String name : names) {
            list.append(name).append(',');
        }
        return list.toString();
    }

    // ===== notes =====

    /**
     * A note cursor with no rows, for a list before its loader answers.
     */
    public Cursor getEmptyCursor() {
        // The always-false selection "0" keeps the note table's columns while returning no rows.
        return db().query(DBHelper.NOTE_TABLE, null, "0", null, null, null, null);
    }

    public Cursor getNoteCursor(String noteGlobalId) {
        return db().query(DBHelper.NOTE_TABLE, null, DBHelper.NOTE_GLOBAL_ID + "=?",
                new String[]{String.valueOf(noteGlobalId)}, null, null, null);
    }

    /**
     * The notes of a folder (all folders when null) that carry a tag (any when null), less one
     * note, newest change first.
     */
    public Cursor getNoteList(String folderGlobalId, String tag, String excludedNoteGlobalId) {
        // Only the signed-in user's notes; each optional filter appends its clause and its
        // argument in the same order, so placeholders and values stay paired.
        StringBuilder selection = new StringBuilder(DBHelper.NOTE_UNIQUE_USER_NAME + "=?");
        ArrayList<String> args = new ArrayList<>();
        args.add(Account.UNIQUE_USER_NAME);
        if (folderGlobalId != null) {
            selection.append(" AND ").append(DBHelper.NOTE_PARENT_ID).append("=?");
            args.add(folderGlobalId);
        }
        if (tag != null) {
            // Prefixing a comma turns "a,b," into ",a,b,", so the pattern "%,b,%" matches whole
            // names only: tag "b" finds ",a,b," but not ",ab,".
            selection.append(" AND (',' || ").append(DBHelper.NOTE_TAGS).append(") LIKE ?");
            args.add("%," + tag + ",%");
        }
        if (excludedNoteGlobalId != null) {
            selection.append(" AND ").append(DBHelper.NOTE_GLOBAL_ID).append("<>?");
            args.add(excludedNoteGlobalId);
        }
        // Dates are text, so CAST sorts them as numbers; compared as text, "9" would come before
        // "10" in a descending list.
        return db().query(DBHelper.NOTE_TABLE, null, selection.toString(), args.toArray(new String[0]),
                null, null, "CAST(" + DBHelper.NOTE_DATE_UPDATED + " AS INTEGER) DESC");
    }

    public Cursor getAllNotesList(String excludedNoteGlobalId) {
        return getNoteList(null, null, excludedNoteGlobalId);
    }

    /**
     * The user's notes whose title or text holds the query.
     */
    public Cursor getOfflineSearchNoteList(String query) {
        // The query is wrapped in % on both sides, so a title or text that contains it anywhere
        // matches.
        String like = "%" + query + "%";
        return db().query(DBHelper.NOTE_TABLE, null,
                DBHelper.NOTE_UNIQUE_USER_NAME + "=? AND (" + DBHelper.NOTE_TITLE + " LIKE ? OR "
                        + DBHelper.NOTE_TEXT + " LIKE ?)",
                new String[]{Account.UNIQUE_USER_NAME, like, like}, null, null,
                "CAST(" + DBHelper.NOTE_DATE_UPDATED + " AS INTEGER) DESC");
    }

    /**
     * The notes the server's search named.
     */
    public Cursor getSearchNoteList(String[] globalIds) {
        // No ids gives the empty note cursor, so the caller still gets a cursor with the note
        // columns.
        if (globalIds == null || globalIds.length == 0) {
            return getEmptyCursor();
        }
        StringBuilder in = new StringBuilder();
        // One placeholder per id: three ids give "?,?,?", bound to the ids in order.
        for (int i = 0; i < globalIds.length; i++) {
            in.append(i == 0 ? "?" : ",?");
        }
        // Unlike the other note lists, this one is not limited to the current user's notes.
        return db().query(DBHelper.NOTE_TABLE, null, DBHelper.NOTE_GLOBAL_ID + " IN (" + in + ")", globalIds,
                null, null, "CAST(" + DBHelper.NOTE_DATE_UPDATED + " AS INTEGER) DESC");
    }

    public boolean isExistNote(String noteGlobalId) {
        return exists(DBHelper.NOTE_TABLE, DBHelper.NOTE_GLOBAL_ID, noteGlobalId);
    }

    public String getNoteTitle(String noteGlobalId) {
        return getString(DBHelper.NOTE_TABLE, DBHelper.NOTE_TITLE, DBHelper.NOTE_GLOBAL_ID, noteGlobalId);
    }

    public String getNoteShortText(String noteGlobalId) {
        return getString(DBHelper.NOTE_TABLE, DBHelper.NOTE_SHORT_TEXT, DBHelper.NOTE_GLOBAL_ID, noteGlobalId);
    }

    public String getNoteFullText(String noteGlobalId) {
        return getString(DBHelper.NOTE_TABLE, DBHelper.NOTE_TEXT, DBHelper.NOTE_GLOBAL_ID, noteGlobalId);
    }

    public String getNoteParentId(String noteGlobalId) {
        return getString(DBHelper.NOTE_TABLE, DBHelper.NOTE_PARENT_ID, DBHelper.NOTE_GLOBAL_ID, noteGlobalId);
    }

    public String[] getNoteTags(String noteGlobalId) {
        return splitList(getString(DBHelper.NOTE_TABLE, DBHelper.NOTE_TAGS, DBHelper.NOTE_GLOBAL_ID, noteGlobalId))
                .toArray(new String[0]);
    }

    /**
     * -1 when there is no such note.
     */
    public long getNoteLastUpdateTimeByGlobalId(String noteGlobalId) {
        // Checking existence first lets -1 mean no note, while a note whose date is missing or
        // unreadable gives 0.
        if (!isExistNote(noteGlobalId)) {
            return -1;
        }
        return parseTime(getString(DBHelper.NOTE_TABLE, DBHelper.NOTE_DATE_UPDATED, DBHelper.NOTE_GLOBAL_ID, noteGlobalId), 0);
    }

    /**
     * The notes whose text has not been downloaded yet.
     */
    public int getAllNotesCountForDownload() {
        // NULL counts as not downloaded, so only notes marked exactly "true" are left out of the
        // count.
        return count(DBHelper.NOTE_TABLE, DBHelper.NOTE_UNIQUE_USER_NAME + "=? AND ("
                + DBHelper.NOTE_IS_DOWNLOADED + " IS NULL OR " + DBHelper.NOTE_IS_DOWNLOADED + "<>'true')",
                new String[]{Account.UNIQUE_USER_NAME});
    }

    /**
     * Writes the given columns of the note, adding it when it is new. A "tags" value without a
     * comma is one tag to add to the note's tags; one with commas (or empty) replaces them.
     */
    public synchronized void updateNote(ContentValues values, int syncLogCode) {
        String globalId = values.getAsString(DBHelper.NOTE_GLOBAL_ID);
        String tag = values.getAsString(DBHelper.NOTE_TAGS);
        // A single name without commas is merged into the stored list: with "a,b," stored, "c"
        // gives "a,b,c," and "b" leaves "a,b,". A value with commas, or an empty one, is written
        // as given and replaces the list.
        if (tag != null && !tag.isEmpty() && !tag.contains(",")) {
            ArrayList<String> tags = splitList(getString(DBHelper.NOTE_TABLE, DBHelper.NOTE_TAGS, DBHelper.NOTE_GLOBAL_ID, globalId));
            if (!tags.contains(tag)) {
                tags.add(tag);
            }
            // A copy, so the merged list doesn't change the caller's ContentValues.
            values = new ContentValues(values);
            values.put(DBHelper.NOTE_TAGS, joinList(tags));
        }
        // With no global id the note is inserted and log records nothing, since log needs an id.
        upsert(DBHelper.NOTE_TABLE, DBHelper.NOTE_GLOBAL_ID, globalId, values);
        log(DBHelper.SYNC_OBJECT_TYPE_NOTE, globalId, DBHelper.SYNC_TYPE_UPDATE, syncLogCode);
    }

    public synchronized void deleteNote(String noteGlobalId, int syncLogCode) {
        db().delete(DBHelper.NOTE_TABLE, DBHelper.NOTE_GLOBAL_ID + "=?", new String[]{String.valueOf(noteGlobalId)});
        log(DBHelper.SYNC_OBJECT_TYPE_NOTE, noteGlobalId, DBHelper.SYNC_TYPE_REMOVE, syncLogCode);
    }

    // ===== note places =====

    /**
     * The user's notes that have a place (a point other than 0,0).
     */
    public ArrayList<NoteMap> getAllNotesCoordinates() {
        ArrayList<NoteMap> notes = new ArrayList<>();
        // A cleared place holds empty strings (see deleteCoordinates), and a NULL also fails <>'',
        // so both are left out in SQL before any parsing.
        Cursor cursor = db().query(DBHelper.NOTE_TABLE, null, DBHelper.NOTE_UNIQUE_USER_NAME + "=? AND "
                        + DBHelper.NOTE_LOCATION_LAT + "<>'' AND " + DBHelper.NOTE_LOCATION_LNG + "<>''",
                new String[]{Account.UNIQUE_USER_NAME}, null, null, null);
        while (cursor.moveToNext()) {
            double lat;
            double lng;
            try {
                // Text that isn't a number skips this note instead of failing the whole list.
                lat = Double.parseDouble(cursor.getString(cursor.getColumnIndex(DBHelper.NOTE_LOCATION_LAT)));
                lng = Double.parseDouble(cursor.getString(cursor.getColumnIndex(DBHelper.NOTE_LOCATION_LNG)));
            } catch (NumberFormatException e) {
                continue;
            }
            // A point of exactly 0,0 is treated as no place and skipped.
            if (lat == 0 && lng == 0) {
                continue;
            }
            notes.add(new NoteMap(cursor.getString(cursor.getColumnIndex(DBHelper.NOTE_GLOBAL_ID)),
                    cursor.getString(cursor.getColumnIndex(DBHelper.NOTE_TITLE)),
                    cursor.getString(cursor.getColumnIndex(DBHelper.NOTE_DATE_UPDATED)),
                    new LatLng(lat, lng),
                    cursor.getString(cursor.getColumnIndex(DBHelper.NOTE_FIRST_IMAGE)),
                    cursor.getString(cursor.getColumnIndex(DBHelper.NOTE_LOCATION_ADDRESS))));
        }
        cursor.close();
        return notes;
    }

    /**
     * Flags the note changed (is_synced "false") without writing a sync-table record; the full
     * upload finds notes by that flag. This only updates, so an id with no row changes nothing.
     */
    public synchronized void saveCoordinates(String noteGlobalId, com.google.android.gms.maps.model.LatLng point) {
        ContentValues values = new ContentValues();
        values.put(DBHelper.NOTE_LOCATION_LAT, String.valueOf(point.latitude));
        values.put(DBHelper.NOTE_LOCATION_LNG, String.valueOf(point.longitude));
        values.put(DBHelper.NOTE_IS_SYNCED, "false");
        db().update(DBHelper.NOTE_TABLE, values, DBHelper.NOTE_GLOBAL_ID + "=?", new String[]{String.valueOf(noteGlobalId)});
    }

    public synchronized void deleteCoordinates(String noteGlobalId) {
        ContentValues values = new ContentValues();
        // Empty strings rather than NULL, the same value getAllNotesCoordinates filters out.
        values.put(DBHelper.NOTE_LOCATION_LAT, "");
        values.put(DBHelper.NOTE_LOCATION_LNG, "");
        values.put(DBHelper.NOTE_LOCATION_ADDRESS, "");
        values.put(DBHelper.NOTE_IS_SYNCED, "false");
        db().update(DBHelper.NOTE_TABLE, values, DBHelper.NOTE_GLOBAL_ID + "=?", new String[]{String.valueOf(noteGlobalId)});
    }

    // ===== todos =====

    public Cursor getNoteTodoByNoteGlobalId(String noteGlobalId) {
        return db().query(DBHelper.TODO_TABLE, null, DBHelper.TODO_PARENT_ID + "=?",
                new String[]{String.valueOf(noteGlobalId)}, null, null, DBHelper.TODO_ID);
    }

    public String getNoteTodoCount(String noteGlobalId) {
        return String.valueOf(count(DBHelper.TODO_TABLE, DBHelper.TODO_PARENT_ID + "=?",
                new String[]{String.valueOf(noteGlobalId)}));
    }

    public synchronized void updateTodo(ContentValues values, int syncLogCode) {
        String globalId = values.getAsString(DBHelper.TODO_GLOBAL_ID);
        upsert(DBHelper.TODO_TABLE, DBHelper.TODO_GLOBAL_ID, globalId, values);
        log(DBHelper.SYNC_OBJECT_TYPE_TODO, globalId, DBHelper.SYNC_TYPE_UPDATE, syncLogCode);
    }

    public synchronized void deleteTodos(String noteGlobalId) {
        db().delete(DBHelper.TODO_TABLE, DBHelper.TODO_PARENT_ID + "=?", new String[]{String.valueOf(noteGlobalId)});
    }

    // ===== folders =====

    public boolean isExistFolder(String folderGlobalId) {
        return exists(DBHelper.FOLDER_TABLE, DBHelper.FOLDER_GLOBAL_ID, folderGlobalId);
    }

    public String getFolderNameWithFolderGLobalId(String folderGlobalId) {
        return getString(DBHelper.FOLDER_TABLE, DBHelper.FOLDER_TITLE, DBHelper.FOLDER_GLOBAL_ID, folderGlobalId);
    }

    public int getFolderCount() {
        return count(DBHelper.FOLDER_TABLE, DBHelper.FOLDER_UNIQUE_USER_NAME + "=?", new String[]{Account.UNIQUE_USER_NAME});
    }

    /**
     * -1 when there is no such folder.
     */
    public long getFolderLastUpdateTimeByGlobalId(String folderGlobalId) {
        // -1 for no folder, 0 for a folder whose date is missing or not a number.
        if (!isExistFolder(folderGlobalId)) {
            return -1;
        }
        return parseTime(getString(DBHelper.FOLDER_TABLE, DBHelper.FOLDER_DATE_UPDATED, DBHelper.FOLDER_GLOBAL_ID, folderGlobalId), 0);
    }

    /**
     * The user's folders by title, each with its number of notes (column "notes_count").
     */
    public Cursor getCursorWithFoldersList() {
        // The correlated sub-select counts the notes whose parent is each folder, 0 for an empty
        // one; f.* keeps every folder column beside that count.
        return db().rawQuery("SELECT f.*, (SELECT COUNT(*) FROM " + DBHelper.NOTE_TABLE + " n WHERE n."
                + DBHelper.NOTE_PARENT_ID + " = f." + DBHelper.FOLDER_GLOBAL_ID + ") AS notes_count FROM "
                + DBHelper.FOLDER_TABLE + " f WHERE f." + DBHelper.FOLDER_UNIQUE_USER_NAME + "=? ORDER BY f."
                + DBHelper.FOLDER_TITLE, new String[]{Account.UNIQUE_USER_NAME});
    }

    /**
     * Writes the folder, adding it when it is new (at the top and dated now, in seconds, unless the
     * values say otherwise); returns its global id.
     */
    public synchronized String updateFolder(ContentValues values, int syncLogCode) {
        String globalId = values.getAsString(DBHelper.FOLDER_GLOBAL_ID);
        // A new folder starts under "root" and dated now; putAll runs after the defaults, so any
        // of these the caller sets replaces them. A null global id also counts as new.
        if (!isExistFolder(globalId)) {
            ContentValues folder = new ContentValues();
            String now = String.valueOf(System.currentTimeMillis() / 1000);
            folder.put(DBHelper.FOLDER_PARENT_ID, "root");
            folder.put(DBHelper.FOLDER_DATE_ADDED, now);
            folder.put(DBHelper.FOLDER_DATE_UPDATED, now);
            folder.putAll(values);
            values = folder;
        }
        upsert(DBHelper.FOLDER_TABLE, DBHelper.FOLDER_GLOBAL_ID, globalId, values);
        log(DBHelper.SYNC_OBJECT_TYPE_FOLDER, globalId, DBHelper.SYNC_TYPE_UPDATE, syncLogCode);
        // Returns the id it was given; with no id the row is still inserted, null comes back and
        // nothing is logged.
        return globalId;
    }

    /**
     * Deletes the folder's notes and sub-folders, then the folder itself; the default folder is
     * only emptied.
     */
    public synchronized void deleteFolder(String folderGlobalId, int syncLogCode) {
        if (folderGlobalId == null) {
            return;
        }
        String[] args = {folderGlobalId};
        ArrayList<String> ids = new ArrayList<>();
        // Ids are gathered and the cursor closed before any delete, so no rows are removed under
        // an open cursor; the match is by parent id only, for every user.
        Cursor notes = db().query(DBHelper.NOTE_TABLE, new String[]{DBHelper.NOTE_GLOBAL_ID}, DBHelper.NOTE_PARENT_ID + "=?", args, null, null, null);
        while (notes.moveToNext()) {
            ids.add(notes.getString(0));
        }
        notes.close();
        for (String noteGlobalId : ids) {
            // Each note goes through deleteNote, so each gets its own remove record under the same
            // code.
            deleteNote(noteGlobalId, syncLogCode);
        }
        ids.clear();
        Cursor folders = db().query(DBHelper.FOLDER_TABLE, new String[]{DBHelper.FOLDER_GLOBAL_ID}, DBHelper.FOLDER_PARENT_ID + "=?", args, null, null, null);
        while (folders.moveToNext()) {
            ids.add(folders.getString(0));
        }
        folders.close();
        for (String childGlobalId : ids) {
            // Sub-folders are deleted depth-first by recursion, each removing its own notes and
            // children before its row goes.
            deleteFolder(childGlobalId, syncLogCode);
        }
        // The default folder keeps its row and gets no remove record; only its contents are
        // deleted.
        if (!Account.DEFAULT_FOLDER.equals(folderGlobalId)) {
            db().delete(DBHelper.FOLDER_TABLE, DBHelper.FOLDER_GLOBAL_ID + "=?", args);
            log(DBHelper.SYNC_OBJECT_TYPE_FOLDER, folderGlobalId, DBHelper.SYNC_TYPE_REMOVE, syncLogCode);
        }
    }

    // ===== tags =====

    public Cursor getCursorWithTagsList() {
        return db().query(DBHelper.TAG_TABLE, null, DBHelper.TAG_UNIQUE_USER_NAME + "=?",
                new String[]{Account.UNIQUE_USER_NAME}, null, null, DBHelper.TAG_TITLE);
    }

    public Cursor getSearchTags(String query) {
        return db().query(DBHelper.TAG_TABLE, null, DBHelper.TAG_UNIQUE_USER_NAME + "=? AND " + DBHelper.TAG_TITLE + " LIKE ?",
                new String[]{Account.UNIQUE_USER_NAME, "%" + query + "%"}, null, null, DBHelper.TAG_TITLE);
    }

    /**
     * How many of the user's notes carry the tag.
     */
    public int getTagCount(String tag) {
        // Counts from the notes' own tag lists, not from the tag row's size column, with the same
        // comma-wrapped match as getNoteList.
        return count(DBHelper.NOTE_TABLE, DBHelper.NOTE_UNIQUE_USER_NAME + "=? AND (',' || " + DBHelper.NOTE_TAGS + ") LIKE ?",
                new String[]{Account.UNIQUE_USER_NAME, "%," + tag + ",%"});
    }

    /**
     * Every tag, unchecked, with its row id.
     */
    public ArrayList<ChangeTagItem> getAllTags() {
        ArrayList<ChangeTagItem> tags = new ArrayList<>();
        Cursor cursor = getCursorWithTagsList();
        while (cursor.moveToNext()) {
            // The row id is read as text, and every item starts unchecked (false).
            tags.add(new ChangeTagItem(cursor.getString(cursor.getColumnIndex(DBHelper.TAG_ID)),
                    cursor.getString(cursor.getColumnIndex(DBHelper.TAG_TITLE)), false));
        }
        cursor.close();
        return tags;
    }

    /**
     * Adds the tag when it is new; a "size" value is a note id added to the tag's notes.
     */
    public synchronized void updateTag(ContentValues values) {
        // Tags are found by title and user; without a title nothing is written.
        String title = values.getAsString(DBHelper.TAG_TITLE);
        if (title == null) {
            return;
        }
        // The size column holds the list of note ids, not a number, so the value passed in it is
        // one note id.
        String noteGlobalId = values.getAsString(DBHelper.TAG_SIZE);
        String selection = DBHelper.TAG_TITLE + "=? AND " + DBHelper.TAG_UNIQUE_USER_NAME + "=?";
        String[] args = {title, Account.UNIQUE_USER_NAME};
        // A new tag stores that id with its comma: "n1" becomes "n1,"; no id gives "".
        if (count(DBHelper.TAG_TABLE, selection, args) == 0) {
            ContentValues tag = new ContentValues();
            String now = String.valueOf(System.currentTimeMillis() / 1000);
            tag.put(DBHelper.TAG_TITLE, title);
            tag.put(DBHelper.TAG_SIZE, noteGlobalId == null || noteGlobalId.isEmpty() ? "" : noteGlobalId + ",");
            tag.put(DBHelper.TAG_DATE_ADDED, now);
            tag.put(DBHelper.TAG_DATE_UPDATED, now);
            tag.put(DBHelper.TAG_UNIQUE_USER_NAME, Account.UNIQUE_USER_NAME);
            db().insert(DBHelper.TAG_TABLE, null, tag);
        } else if (noteGlobalId != null && !noteGlobalId.isEmpty()) {
            ArrayList<String> notes = splitList(getString(DBHelper.TAG_TABLE, DBHelper.TAG_SIZE, selection, args));
            if (!notes.contains(noteGlobalId)) {
                notes.add(noteGlobalId);
                ContentValues size = new ContentValues();
                size.put(DBHelper.TAG_SIZE, joinList(notes));
                db().update(DBHelper.TAG_TABLE, size, selection, args);
            }
        }
    }

    /**
     * Deletes the tag and takes it off every note that carries it.
     */
    public synchronized void deleteTag(String title, int syncLogCode) {
        // Finds every note carrying the title, for any user, with the comma-wrapped match; ids are
        // collected before the cursor closes so the updates below don't run under it.
        Cursor cursor = db().query(DBHelper.NOTE_TABLE, new String[]{DBHelper.NOTE_GLOBAL_ID},
                "(',' || " + DBHelper.NOTE_TAGS + ") LIKE ?", new String[]{"%," + title + ",%"}, null, null, null);
        ArrayList<String> ids = new ArrayList<>();
        while (cursor.moveToNext()) {
            ids.add(cursor.getString(0));
        }
        cursor.close();
        for (String noteGlobalId : ids) {
            // Each note loses the name and is flagged is_synced "false", so its new tag list goes
            // up with its next full upload.
            deleteTagFromNote(noteGlobalId, title);
        }
        // The tag row is deleted by title alone; the remove record uses the title as its id.
        db().delete(DBHelper.TAG_TABLE, DBHelper.TAG_TITLE + "=?", new String[]{title});
        log(DBHelper.SYNC_OBJECT_TYPE_TAG, title, DBHelper.SYNC_TYPE_REMOVE, syncLogCode);
    }

    public synchronized void deleteTagFromNote(String noteGlobalId, String title) {
        ArrayList<String> tags = splitList(getString(DBHelper.NOTE_TABLE, DBHelper.NOTE_TAGS, DBHelper.NOTE_GLOBAL_ID, noteGlobalId));
        // ArrayList.remove drops the first equal name; the note is written and flagged only when
        // the name was there.
        if (tags.remove(title)) {
            ContentValues values = new ContentValues();
            values.put(DBHelper.NOTE_TAGS, joinList(tags));
            values.put(DBHelper.NOTE_IS_SYNCED, "false");
            db().update(DBHelper.NOTE_TABLE, values, DBHelper.NOTE_GLOBAL_ID + "=?", new String[]{noteGlobalId});
        }
    }

    public synchronized void deleteNoteIdFromTag(String tagId, String noteGlobalId) {
        // Here the tag is found by row id, not title; the note id leaves the list only when
        // present: "n1,n2," without "n1" gives "n2,".
        ArrayList<String> notes = splitList(getString(DBHelper.TAG_TABLE, DBHelper.TAG_SIZE, DBHelper.TAG_ID, tagId));
        if (notes.remove(noteGlobalId)) {
            ContentValues values = new ContentValues();
            values.put(DBHelper.TAG_SIZE, joinList(notes));
            db().update(DBHelper.TAG_TABLE, values, DBHelper.TAG_ID + "=?", new String[]{tagId});
        }
    }

    // ===== attachments =====

    /**
     * Attachment global id to its local path, for the "#attacheloc:id#" marks in the note's text.
     */
    public HashMap<String, String> getNoteAttachementsHashMap(String noteGlobalId) {
        HashMap<String, String> attachments = new HashMap<>();
        // A second row with the same global id replaces the first one's path in the map.
        Cursor cursor = db().query(DBHelper.ATTACHMENT_TABLE, new String[]{DBHelper.ATTACHMENT_GLOBAL_ID, DBHelper.ATTACHMENT_LOCAL_PATH},
                DBHelper.ATTACHMENT_PARENT_ID + "=?", new String[]{String.valueOf(noteGlobalId)}, null, null, null);
        while (cursor.moveToNext()) {
            attachments.put(cursor.getString(0), cursor.getString(1));
        }
        cursor.close();
        return attachments;
    }

    /**
     * The note's attachments shown in its attachment list (in_list "1"), oldest first; the name
     * is the display name, else the file's name.
     */
    public ArrayList<AttachementListItem> getNoteAttachementsInList(String noteGlobalId) {
        ArrayList<AttachementListItem> attachments = new ArrayList<>();
        Cursor cursor = db().query(DBHelper.ATTACHMENT_TABLE, null,
                DBHelper.ATTACHMENT_PARENT_ID + "=? AND " + DBHelper.ATTACHMENT_IN_LIST + "='1'",
                new String[]{String.valueOf(noteGlobalId)}, null, null, DBHelper.ATTACHMENT_ID);
        while (cursor.moveToNext()) {
            String localPath = cursor.getString(cursor.getColumnIndex(DBHelper.ATTACHMENT_LOCAL_PATH));
            String name = cursor.getString(cursor.getColumnIndex(DBHelper.ATTACHMENT_DISPLAY_NAME));
            // A missing display name falls back to the file's name: "/files/x/photo.jpg" shows as
            // "photo.jpg".
            if ((name == null || name.isEmpty()) && localPath != null) {
                name = new java.io.File(localPath).getName();
            }
            attachments.add(new AttachementListItem(cursor.getString(cursor.getColumnIndex(DBHelper.ATTACHMENT_GLOBAL_ID)),
                    name, localPath, cursor.getString(cursor.getColumnIndex(DBHelper.ATTACHMENT_FORMAT))));
        }
        cursor.close();
        return attachments;
    }

    /**
     * The note's attachments shown in its attachment list (in_list "1").
     */
    public int getNoteAttachmentInListCount(String noteGlobalId) {
        return count(DBHelper.ATTACHMENT_TABLE, DBHelper.ATTACHMENT_PARENT_ID + "=? AND " + DBHelper.ATTACHMENT_IN_LIST + "='1'",
                new String[]{String.valueOf(noteGlobalId)});
    }

    public String getAttachmentParentId(String attachmentGlobalId) {
        return getString(DBHelper.ATTACHMENT_TABLE, DBHelper.ATTACHMENT_PARENT_ID, DBHelper.ATTACHMENT_GLOBAL_ID, attachmentGlobalId);
    }

    /**
     * When the attachment was added; 0 when there is no such attachment.
     */
    public long getAttachmentLastUpdateTime(String attachmentGlobalId) {
        // Reads the date-added column; a missing row, a NULL or a non-numeric date all give 0.
        return parseTime(getString(DBHelper.ATTACHMENT_TABLE, DBHelper.ATTACHMENT_DATE_ADDED, DBHelper.ATTACHMENT_GLOBAL_ID, attachmentGlobalId), 0);
    }

    public synchronized void updateAttach(ContentValues values, int syncLogCode) {
        String globalId = values.getAsString(DBHelper.ATTACHMENT_GLOBAL_ID);
        // A null global id inserts the attachment without a sync record.
        upsert(DBHelper.ATTACHMENT_TABLE, DBHelper.ATTACHMENT_GLOBAL_ID, globalId, values);
        log(DBHelper.SYNC_OBJECT_TYPE_ATTACHMENT, globalId, DBHelper.SYNC_TYPE_UPDATE, syncLogCode);
    }

    public synchronized void deleteAttach(String attachmentGlobalId, int syncLogCode) {
        db().delete(DBHelper.ATTACHMENT_TABLE, DBHelper.ATTACHMENT_GLOBAL_ID + "=?", new String[]{String.valueOf(attachmentGlobalId)});
        log(DBHelper.SYNC_OBJECT_TYPE_ATTACHMENT, attachmentGlobalId, DBHelper.SYNC_TYPE_REMOVE, syncLogCode);
    }

    // ===== reminders =====

    /**
     * The note's reminder, or null when it has none.
     */
    public Reminder getReminderByParentGlobalId(String noteGlobalId) {
        // Only the first row is read; updateReminder keys rows by the note id, so each note keeps
        // a single one.
        Cursor cursor = db().query(DBHelper.REMINDER_TABLE, null, DBHelper.REMINDER_PARENT_ID + "=?",
                new String[]{String.valueOf(noteGlobalId)}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            Reminder reminder = new Reminder();
            // The id is read as an int; every other field keeps its stored text.
            reminder.id = cursor.getInt(cursor.getColumnIndex(DBHelper.REMINDER_ID));
            reminder.parentId = cursor.getString(cursor.getColumnIndex(DBHelper.REMINDER_PARENT_ID));
            reminder.label = cursor.getString(cursor.getColumnIndex(DBHelper.REMINDER_LABEL));
            reminder.priority = cursor.getString(cursor.getColumnIndex(DBHelper.REMINDER_PRIORITY));
            reminder.repeat = cursor.getString(cursor.getColumnIndex(DBHelper.REMINDER_REPEAT));
            reminder.date = cursor.getString(cursor.getColumnIndex(DBHelper.REMINDER_DATE));
            reminder.lat = cursor.getString(cursor.getColumnIndex(DBHelper.REMINDER_LAT));
            reminder.lng = cursor.getString(cursor.getColumnIndex(DBHelper.REMINDER_LNG));
            reminder.phone = cursor.getString(cursor.getColumnIndex(DBHelper.REMINDER_PHONE));
            return reminder;
        } finally {
            cursor.close();
        }
    }

    /**
     * Writes the note's reminder (one a note), adding it when it is new. With markNote the note is
     * flagged as having a reminder and, when a label is given, shows it.
     */
    public synchronized void updateReminder(ContentValues values, boolean markNote, int syncLogCode) {
        String noteGlobalId = values.getAsString(DBHelper.REMINDER_PARENT_ID);
        // Keyed by the note id: a second reminder for the same note updates the first instead of
        // adding a row.
        upsert(DBHelper.REMINDER_TABLE, DBHelper.REMINDER_PARENT_ID, noteGlobalId, values);
        if (markNote && noteGlobalId != null) {
            ContentValues note = new ContentValues();
            note.put(DBHelper.NOTE_REMINDER, "true");
            // The label is copied only when the values carry one, so an update without it leaves
            // the note's label as it was.
            if (values.containsKey(DBHelper.REMINDER_LABEL)) {
                note.put(DBHelper.NOTE_REMINDER_LABEL, values.getAsString(DBHelper.REMINDER_LABEL));
            }
            db().update(DBHelper.NOTE_TABLE, note, DBHelper.NOTE_GLOBAL_ID + "=?", new String[]{noteGlobalId});
        }
        // Logged as a note update, not a reminder, because the reminder goes up inside its note in
        // the full upload.
        log(DBHelper.SYNC_OBJECT_TYPE_NOTE, noteGlobalId, DBHelper.SYNC_TYPE_UPDATE, syncLogCode);
    }

    public synchronized void deleteReminder(String noteGlobalId, int syncLogCode) {
        String[] args = {String.valueOf(noteGlobalId)};
        db().delete(DBHelper.REMINDER_TABLE, DBHelper.REMINDER_PARENT_ID + "=?", args);
        ContentValues note = new ContentValues();
        note.put(DBHelper.NOTE_REMINDER, "false");
        note.put(DBHelper.NOTE_REMINDER_LABEL, "");
        // Sets the flag to "false" and the label to empty, undoing what updateReminder with
        // markNote wrote.
        db().update(DBHelper.NOTE_TABLE, note, DBHelper.NOTE_GLOBAL_ID + "=?", args);
        log(DBHelper.SYNC_OBJECT_TYPE_NOTE, noteGlobalId, DBHelper.SYNC_TYPE_UPDATE, syncLogCode);
    }

    // ===== 3.x sync =====

    private ArrayList<String> getSyncIds(String objectType, String syncType) {
        ArrayList<String> ids = new ArrayList<>();
        // Only this user's records of one object type and one sync type, ordered by SYNC_ID.
        Cursor cursor = db().query(DBHelper.SYNC_TABLE, new String[]{DBHelper.SYNC_GLOBAL_ID},
                DBHelper.SYNC_UNIQUE_USER_NAME + "=? AND " + DBHelper.SYNC_OBJECT_TYPE + "=? AND " + DBHelper.SYNC_TYPE + "=?",
                new String[]{Account.UNIQUE_USER_NAME, objectType, syncType}, null, null, DBHelper.SYNC_ID);
        while (cursor.moveToNext()) {
            // Repeated ids are dropped, each kept at its first place.
            if (!ids.contains(cursor.getString(0))) {
                ids.add(cursor.getString(0));
            }
        }
        cursor.close();
        return ids;
    }

    private String column(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // getColumnIndex gives -1 for a column the cursor lacks; that yields null instead of an
        // exception.
        return index < 0 ? null : cursor.getString(index);
    }

    private static int parseInt(String value) {
        try {
            // Null or non-numeric text gives 0: "12" gives 12, "12kb" gives 0.
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * What the fast upload removes on the server: the notes and folders, tags and attachments
     * removed on this device since the last upload.
     */
    public UploadSyncFastRequestData.Remove getUploadSyncFastDataForDeleteOnServer() {
        UploadSyncFastRequestData.Remove remove = new UploadSyncFastRequestData.Remove();
        remove.notes.addAll(getSyncIds(DBHelper.SYNC_OBJECT_TYPE_NOTE, DBHelper.SYNC_TYPE_REMOVE));
        // Folder removals go into the same notes list as note removals.
        remove.notes.addAll(getSyncIds(DBHelper.SYNC_OBJECT_TYPE_FOLDER, DBHelper.SYNC_TYPE_REMOVE));
        remove.tags.addAll(getSyncIds(DBHelper.SYNC_OBJECT_TYPE_TAG, DBHelper.SYNC_TYPE_REMOVE));
        remove.attachements.addAll(getSyncIds(DBHelper.SYNC_OBJECT_TYPE_ATTACHMENT, DBHelper.SYNC_TYPE_REMOVE));
        return remove;
    }

    /**
     * The headers of the folders added or changed on this device since the last upload.
     */
    public ArrayList<UploadSyncFastRequestData.Note> getUploadSyncFastDataForUploadOnServer() {
        ArrayList<UploadSyncFastRequestData.Note> folders = new ArrayList<>();
        // Each folder with a pending update record; a folder whose row has gone since is skipped,
        // because its cursor is empty.
        for (String folderGlobalId : getSyncIds(DBHelper.SYNC_OBJECT_TYPE_FOLDER, DBHelper.SYNC_TYPE_UPDATE)) {
            Cursor cursor = db().query(DBHelper.FOLDER_TABLE, null, DBHelper.FOLDER_GLOBAL_ID + "=?",
                    new String[]{folderGlobalId}, null, null, null);
            if (cursor.moveToFirst()) {
                UploadSyncFastRequestData.Note folder = new UploadSyncFastRequestData.Note();
                folder.global_id = folderGlobalId;
                folder.parent_id = column(cursor, DBHelper.FOLDER_PARENT_ID);
                folder.index = column(cursor, DBHelper.FOLDER_INDEX);
                // Folders are sent as Note items, told apart by type "folder".
                folder.type = "folder";
                folder.title = column(cursor, DBHelper.FOLDER_TITLE);
                folder.date_added_user = column(cursor, DBHelper.FOLDER_DATE_ADDED);
                folder.date_updated_user = column(cursor, DBHelper.FOLDER_DATE_UPDATED);
                folders.add(folder);
            }
            cursor.close();
        }
        return folders;
    }

    /**
     * After a fast upload: the tag records it carried are done.
     */
    public synchronized void clearSyncTableAfterUpdateTags() {
        // Clears every tag record of the user, update and remove alike.
        db().delete(DBHelper.SYNC_TABLE, DBHelper.SYNC_UNIQUE_USER_NAME + "=? AND " + DBHelper.SYNC_OBJECT_TYPE + "=?",
                new String[]{Account.UNIQUE_USER_NAME, DBHelper.SYNC_OBJECT_TYPE_TAG});
    }

    /**
     * After a fast upload: the folder records and the removals it carried are done.
     */
    public synchronized void clearSyncTableAfterUpdateFolder() {
        db().delete(DBHelper.SYNC_TABLE, DBHelper.SYNC_UNIQUE_USER_NAME + "=? AND (" + DBHelper.SYNC_OBJECT_TYPE + "=? OR "
                        + DBHelper.SYNC_TYPE + "=?)",
                new String[]{Account.UNIQUE_USER_NAME, DBHelper.SYNC_OBJECT_TYPE_FOLDER, DBHelper.SYNC_TYPE_REMOVE});
    }

    /**
     * Notes once held back for being over the traffic limit go up again with the next uploads.
     */
    public synchronized void updateAllMoreThanLimitNotes() {
        ContentValues values = new ContentValues();
        values.put(DBHelper.NOTE_IS_MORE_THAN_LIMIT, "false");
        // Only notes marked exactly "true" change; "false" is a value the full-upload query lets
        // through.
        db().update(DBHelper.NOTE_TABLE, values, DBHelper.NOTE_UNIQUE_USER_NAME + "=? AND " + DBHelper.NOTE_IS_MORE_THAN_LIMIT + "='true'",
                new String[]{Account.UNIQUE_USER_NAME});
    }

    /**
     * The next note to upload whole, in a request of its own; no note when none waits. A note
     * waits when it changed here (is_synced "false"), is not a draft, holds its whole text (not a
     * header still to download) and is not held back for the traffic limit.
     */
    public UploadSyncFullRequestData getUploadSyncFullDataForUploadOnServer() {
        UploadSyncFullRequestData data = new UploadSyncFullRequestData();
        // Needs is_synced exactly "false"; temp, is_downloaded and is_more_than_limit pass when
        // NULL or anything but the blocking value. Ordered by NOTE_ID with LIMIT 1, so each
        // request carries one note.
        Cursor cursor = db().query(DBHelper.NOTE_TABLE, null, DBHelper.NOTE_UNIQUE_USER_NAME + "=? AND "
                        + DBHelper.NOTE_IS_SYNCED + "='false' AND (" + DBHelper.NOTE_TEMP + " IS NULL OR " + DBHelper.NOTE_TEMP + "<>'true') AND ("
                        + DBHelper.NOTE_IS_DOWNLOADED + " IS NULL OR " + DBHelper.NOTE_IS_DOWNLOADED + "<>'false') AND ("
                        + DBHelper.NOTE_IS_MORE_THAN_LIMIT + " IS NULL OR " + DBHelper.NOTE_IS_MORE_THAN_LIMIT + "<>'true')",
                new String[]{Account.UNIQUE_USER_NAME}, null, null, DBHelper.NOTE_ID, "1");
        try {
            if (!cursor.moveToFirst()) {
                // No waiting note gives the request without a note added, not null.
                return data;
            }
            UploadSyncFullRequestData.Note note = new UploadSyncFullRequestData.Note();
            note.global_id = column(cursor, DBHelper.NOTE_GLOBAL_ID);
            note.parent_id = column(cursor, DBHelper.NOTE_PARENT_ID);
            note.index = column(cursor, DBHelper.NOTE_INDEX);
            note.type = "note";
            note.title = column(cursor, DBHelper.NOTE_TITLE);
            note.text = column(cursor, DBHelper.NOTE_TEXT);
            note.text_short = column(cursor, DBHelper.NOTE_SHORT_TEXT);
            note.location_lat = column(cursor, DBHelper.NOTE_LOCATION_LAT);
            note.location_lng = column(cursor, DBHelper.NOTE_LOCATION_LNG);
            note.role = column(cursor, DBHelper.NOTE_ROLE);
            note.url = column(cursor, DBHelper.NOTE_URL);
            note.date_added_user = column(cursor, DBHelper.NOTE_DATE_ADDED);
            note.date_updated_user = column(cursor, DBHelper.NOTE_DATE_UPDATED);
            // Stored "a,b," becomes the tags [a, b].
            note.tags.addAll(splitList(column(cursor, DBHelper.NOTE_TAGS)));
            String[] args = {note.global_id};

            Cursor todos = db().query(DBHelper.TODO_TABLE, null, DBHelper.TODO_PARENT_ID + "=?", args, null, null, DBHelper.TODO_ID);
            while (todos.moveToNext()) {
                UploadSyncFullRequestData.Todo todo = new UploadSyncFullRequestData.Todo();
                todo.global_id = column(todos, DBHelper.TODO_GLOBAL_ID);
                todo.label = column(todos, DBHelper.TODO_LABEL);
                String checked = column(todos, DBHelper.TODO_CHECKED);
                // "true" and "1" both count as checked; NULL or anything else is unchecked.
                todo.checked = "true".equals(checked) || "1".equals(checked);
                todo.date = column(todos, DBHelper.TODO_DATE_ADDED);
                note.todo.add(todo);
            }
            todos.close();

            // The reminder's label is not copied into the request; its date, place, priority and
            // phone are.
            Reminder reminder = getReminderByParentGlobalId(note.global_id);
            if (reminder != null) {
                note.reminder = new UploadSyncFullRequestData.Reminder();
                note.reminder.date = reminder.date;
                note.reminder.lat = reminder.lat;
                note.reminder.lng = reminder.lng;
                note.reminder.priority = reminder.priority;
                note.reminder.phone = reminder.phone;
            }

            Cursor attachments = db().query(DBHelper.ATTACHMENT_TABLE, null, DBHelper.ATTACHMENT_PARENT_ID + "=?", args, null, null, DBHelper.ATTACHMENT_ID);
            while (attachments.moveToNext()) {
                UploadSyncFullRequestData.Attachement attachment = new UploadSyncFullRequestData.Attachement();
                attachment.global_id = column(attachments, DBHelper.ATTACHMENT_GLOBAL_ID);
                attachment.location = column(attachments, DBHelper.ATTACHMENT_LOCATION);
                attachment.type = column(attachments, DBHelper.ATTACHMENT_TYPE);
                attachment.type_extra = column(attachments, DBHelper.ATTACHMENT_TYPE_EXTRA);
                // Size and in_list are numbers in the request; null or non-numeric text gives 0.
                attachment.size = parseInt(column(attachments, DBHelper.ATTACHMENT_SIZE));
                attachment.mime = column(attachments, DBHelper.ATTACHMENT_FORMAT);
                attachment.display_name = column(attachments, DBHelper.ATTACHMENT_DISPLAY_NAME);
                attachment.in_list = parseInt(column(attachments, DBHelper.ATTACHMENT_IN_LIST));
                note.attachements.add(attachment);
            }
            attachments.close();

            // This method only reads, so the same note comes back each time until its is_synced
            // stops being "false" or it is held back for the limit.
            data.body.store.notes.add(note);
            return data;
        } finally {
            cursor.close();
        }
    }

    /**
     * The server refused the note's upload for the traffic limit: its attachments count as not
     * uploaded (no server location) for the next try.
     */
    public synchronized void clearAttachmentsLocation(String noteGlobalId) {
        if (noteGlobalId == null) {
            return;
        }
        ContentValues values = new ContentValues();
        // Empty text, not NULL, for every attachment of the note.
        values.put(DBHelper.ATTACHMENT_LOCATION, "");
        db().update(DBHelper.ATTACHMENT_TABLE, values, DBHelper.ATTACHMENT_PARENT_ID + "=?", new String[]{noteGlobalId});
    }

    private String getNoteForDownload(String orderBy) {
        // Unlike getAllNotesCountForDownload, NULL doesn't count here: is_downloaded must be
        // exactly "false" and exist_on_server exactly "true"; LIMIT 1 returns a single id.
        Cursor cursor = db().query(DBHelper.NOTE_TABLE, new String[]{DBHelper.NOTE_GLOBAL_ID}, DBHelper.NOTE_UNIQUE_USER_NAME + "=? AND "
                        + DBHelper.NOTE_IS_DOWNLOADED + "='false' AND " + DBHelper.NOTE_EXIST_ON_SERVER + "='true'",
                new String[]{Account.UNIQUE_USER_NAME}, null, null, orderBy, "1");
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * A note known here by its header only, whose whole text is still on the server; null when
     * there is none.
     */
    public String getAvailableForDownloadNote() {
        // The lowest NOTE_ID among the waiting notes.
        return getNoteForDownload(DBHelper.NOTE_ID);
    }

    /**
     * The most recently changed note known here by its header only; null when there is none.
     */
    public String getAvailableForDownloadRecentNote() {
        // Same filter, with the newest date_updated first, compared as numbers.
        return getNoteForDownload("CAST(" + DBHelper.NOTE_DATE_UPDATED + " AS INTEGER) DESC");
    }

    /**
     * The attachment removed on the server no longer serves as its note's picture in the notes
     * list.
     */
    public synchronized void deletePreviewNoteListAttach(String attachmentGlobalId) {
        // With no such attachment, or one without a parent, every note stays as it is.
        String noteGlobalId = getAttachmentParentId(attachmentGlobalId);
        if (noteGlobalId == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(DBHelper.NOTE_FIRST_IMAGE, "");
        // The picture is cleared only when its path contains "_id.": for id a1, ".../img_a1.png"
        // is cleared while ".../img_a12.png" is kept.
        db().update(DBHelper.NOTE_TABLE, values, DBHelper.NOTE_GLOBAL_ID + "=? AND instr(" + DBHelper.NOTE_FIRST_IMAGE + ", ?) > 0",
                new String[]{noteGlobalId, "_" + attachmentGlobalId + "."});
    }
}
