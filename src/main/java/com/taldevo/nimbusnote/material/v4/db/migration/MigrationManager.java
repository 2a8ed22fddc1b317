package com.taldevo.nimbusnote.material.v4.db.migration;

import ablack13.blackhole_core.utils.Logger;
import ablack13.bulletor.android.utils.FileWriterCompat;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.webkit.MimeTypeMap;

import com.bvblogic.nimbusnote.R;
import com.crashlytics.android.Crashlytics;
import com.taldevo.nimbusnote.account.AccountCompat;
import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.db.DBHelper;
import com.taldevo.nimbusnote.material.v4.db.dao.AttachmentObjDao;
import com.taldevo.nimbusnote.material.v4.db.dao.DaoProvider;
import com.taldevo.nimbusnote.material.v4.db.dao.FolderObjDao;
import com.taldevo.nimbusnote.material.v4.db.dao.NoteObjDao;
import com.taldevo.nimbusnote.material.v4.db.dao.ReminderObjDao;
import com.taldevo.nimbusnote.material.v4.db.dao.TagObjDao;
import com.taldevo.nimbusnote.material.v4.db.dao.TodoObjDao;
import com.taldevo.nimbusnote.material.v4.db.tables.AttachmentObj;
import com.taldevo.nimbusnote.material.v4.db.tables.FolderObj;
import com.taldevo.nimbusnote.material.v4.db.tables.NoteObj;
import com.taldevo.nimbusnote.material.v4.db.tables.ReminderObj;
import com.taldevo.nimbusnote.material.v4.db.tables.TagObj;
import co.lorretia.note.db.tables.TodoObj;
import com.taldevo.nimbusnote.material.v4.utils.HandlerUtils;
import com.taldevo.nimbusnote.material.v4.utils.ObservableCompat;
import com.taldevo.nimbusnote.material.v4.utils.OneUtils;
import com.taldevo.nimbusnote.material.v4.utils.StringUtils;
import com.taldevo.nimbusnote.material.v4.utils.reminders.ReminderLabelUtils;
import com.taldevo.nimbusnote.utils.AppConf;
import com.taldevo.nimbusnote.utils.DateTime;
import com.taldevo.nimbusnote.utils.StringBuilderUtils;
import com.norneno.nimbussdk.net.NimbusSDK;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds no instance state; the only shared state is the static isInMigration flag, so several
 * instances observe and change the same flag.
 */
public class MigrationManager {

    /**
     * Set to true when the async mapping step starts and set back to false only in the success
     * consumer, after the old database file has been removed.
     */
    private static boolean isInMigration = false;

    /**
     * Lets other code poll whether a migration is currently running; it reads the shared static
     * flag with no synchronization.
     */
    public static boolean isIsInMigration() {
        return isInMigration;
    }

    public MigrationManager() {
    }

    /**
     * True when either path would run. The old-file check is evaluated first, and the flag check
     * is read only when no old file is found.
     */
    public boolean checkIfNeedMigration() {
        return checkIf3xDbFileExist() || checkIf4xNeedMigration();
    }

    private boolean checkIf3xDbFileExist() {
        // getDatabasePath returns the path whether or not the file exists, so the exists() call
        // alone decides the result.
        File dbFile = App.getGlobalAppContext().getDatabasePath("NimbusNoteDB");
        return dbFile != null && dbFile.exists();
    }

    /**
     * Reads the persisted configuration flag; the in-store path of migrate clears it once its
     * updates have run.
     */
    private boolean checkIf4xNeedMigration() {
        return AppConf.get().isNeed4xDbMigration();
    }

    /**
     * Starts the migration asynchronously and returns at once. The listener may be null; every
     * callback checks for that before calling it. Progress, start, finish and error callbacks are
     * each posted through HandlerUtils.post rather than called from the worker.
     */
    public void migrate(MigrationListener migrationListener) {
        ObservableCompat
                .justAsync(migrationListener)
                .map(migrateListener -> {
                    // Raised inside the async step, so a poll made right after migrate returns may
                    // still read false until the worker starts.
                    isInMigration = true;

                    // The DAOs are fetched once and passed down to every copier, so all copy steps
                    // write through the same DAO instances.
                    FolderObjDao folderObjDao = DaoProvider.getFolderObjDao();
                    NoteObjDao noteObjDao = DaoProvider.getNoteObjDao();
                    AttachmentObjDao attachmentObjDao = DaoProvider.getAttachmentObjDao();
                    TodoObjDao todoObjDao = DaoProvider.getTodoObjDao();
                    TagObjDao tagObjDao = DaoProvider.getTagObjDao();
                    ReminderObjDao reminderObjDao = DaoProvider.getReminderObjDao();

                    // The flag path takes precedence. When the flag is set and an old file also
                    // exists, only the in-store updates run in this call, and the success consumer
                    // still deletes the old file.
                    if (checkIf4xNeedMigration()) {
                        // When imported data must not be synced, needSync is cleared on every
                        // folder and note before the reminder times are updated.
                        if (isNeedSyncDisabled()) {
                            folderObjDao.disableNeedSyncForAllFoldersI();
                            noteObjDao.disableNeedSyncForAllNotesI();
                        }
                        reminderObjDao.updateTimeReminderWithIntervalsForActualStateI();
                        // Cleared after the updates, so an exception in them leaves the flag set
                        // and the in-store path runs again on the next call.
                        AppConf.get().setNeed4xDbMigration(false);
                    } else if (checkIf3xDbFileExist()) {
                        // onMigrationStarted is posted only on the old-file path; the in-store
                        // path and the case where neither applies never call it.
                        HandlerUtils.post(() -> {
                            if (migrateListener != null) {
                                migrateListener.onMigrationStarted();
                            }
                        });

                        // One writable connection is shared by all copiers. Each copier reopens a
                        // connection itself if it receives a closed or null one, but only this
                        // method closes the shared one.
                        SQLiteDatabase db = openDBConnection();

                        transferAllDataFromFolderTable(folderObjDao, db, migrateListener);
                        transferAllDataFromAttachmentTable(attachmentObjDao, db, migrateListener); // it must be before transferNote because attachEloc is in note text
                        transferAllDataFromReminderTable(reminderObjDao, db, migrateListener);  // it must be before transferNote because note reminder labels are read from reminders
                        transferAllDataFromNoteTable(noteObjDao, reminderObjDao, attachmentObjDao, db, migrateListener);
                        transferAllDataFromTagTable(tagObjDao, db, migrateListener);
                        transferAllDataFromTodoTable(todoObjDao, db, migrateListener);
                        transferAllDataFromSyncTable(folderObjDao, noteObjDao, tagObjDao, attachmentObjDao, db, migrateListener); // must be at the end to mark mapped models as NeedSync

                        // Reached only when every copier returned normally; an exception thrown by
                        // a copier skips this close and goes straight to the error consumer.
                        if (db != null && db.isOpen()) {
                            db.close();
                        }
                    }

                    // Runs on every successful path, including when neither migration applied, so
                    // these folders exist after any call to migrate.
                    App.createImportantFolders();
                    DaoProvider.getFolderObjDao().createImportantForWorkFoldersI();

                    // The returned value only triggers the success consumer; the consumer ignores
                    // it.
                    return true;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        jsonObject -> HandlerUtils.post(() -> {
                            // Deleting the file before clearing the flag means a
                            // checkIfNeedMigration call made once isInMigration is false no longer
                            // finds the old file, unless the delete failed.
                            remove3xDbFileIfExist();
                            isInMigration = false;
                            if (migrationListener != null) {
                                migrationListener.onMigrationFinished();
                            }
                        }),
                        e -> {
                            // Any exception thrown in the mapping step ends here, including
                            // NumberFormatException from the unguarded Long.parseLong and
                            // Integer.parseInt calls in the copiers.
                            e.printStackTrace();

                            // One log file per failure, named MigrationManager_<current
                            // millis>.log, inside the account log folder.
                            File file = new File(AccountCompat.getLogFolderPath(), "MigrationManager_" + System.currentTimeMillis() + ".log");
                            // printStackTrace is written to a StringWriter so the full trace,
                            // including causes, becomes a single string for the file.
                            StringWriter sw = new StringWriter();
                            PrintWriter pw = new PrintWriter(sw);
                            e.printStackTrace(pw);
                            String sStackTrace = sw.toString(); // stack trace as a string

                            FileWriterCompat.writeToFile(file, sStackTrace);

                            Crashlytics.logException(e);

                            // The error callback is posted after the file write and the
                            // Crashlytics report; isInMigration is not reset on this path.
                            HandlerUtils.post(() -> {
                                if (migrationListener != null) {
                                    migrationListener.onMigrationError();
                                }
                            });

                        }
                );
    }

    /**
     * Opens the database through the app's DBHelper; getWritableDatabase opens or creates the file
     * under the helper's name and may run the helper's create or upgrade logic first.
     */
    private SQLiteDatabase openDBConnection() {
        return new DBHelper(App.getGlobalAppContext()).getWritableDatabase();
    }

    /**
     * Copies every row of folder_table into folder objects. Rows without a global id or a parent
     * id are skipped but still advance the progress count.
     */
    private void transferAllDataFromFolderTable(FolderObjDao folderObjDao, SQLiteDatabase db, MigrationListener migrationListener) {
        // Reuses the shared connection when it is open, otherwise opens a new one. A connection
        // opened here is not closed by this method.
        db = db != null && db.isOpen() ? db : openDBConnection();
        // Null projection and selection read every column of every row.
        Cursor cursor = db.query("folder_table", null, null, null, null, null, null);
        // A null or empty cursor skips the copy and goes straight to the close at the end.
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                // Captured once as final so the posted progress runnable can use it.
                final int count = cursor.getCount();
                List<FolderObj> folderObjs = new ArrayList<>();
                do {
                    // Progress is 1-based: the third of 120 rows reports 3 of 120. The local is
                    // effectively final, so each posted runnable keeps its own value.
                    int current = cursor.getPosition() + 1;

                    HandlerUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            if (migrationListener != null) {
                                migrationListener.onMigrationProgressChanged(R.string.folder, current, count);
                            }
                        }
                    });

                    String title = cursor.getString(cursor.getColumnIndex("title"));
                    String globalId = cursor.getString(cursor.getColumnIndex("global_id"));
                    String parentId = cursor.getString(cursor.getColumnIndex("parent_id"));
                    String type = cursor.getString(cursor.getColumnIndex("type"));
                    String dateAdded = cursor.getString(cursor.getColumnIndex("date_added"));
                    String dateUpdated = cursor.getString(cursor.getColumnIndex("date_updated"));
                    String existOnServer = cursor.getString(cursor.getColumnIndex("exist_on_server"));
                    String uniqueUserName = cursor.getString(cursor.getColumnIndex("unique_user_name"));

                    // Only the two ids are required. Title, type and user name may be null and are
                    // stored as read.
                    if (globalId != null && parentId != null) {
                        FolderObj folderObj = folderObjDao.create(title, parentId, globalId);
                        folderObj.realmSet$index(0);
                        // Long.parseLong throws NumberFormatException on a null or non-numeric
                        // date. Nothing here catches it, so one bad folder row aborts the whole
                        // migration into the error consumer.
                        folderObj.realmSet$dateAdded(Long.parseLong(dateAdded));
                        folderObj.realmSet$dateUpdated(Long.parseLong(dateUpdated));
                        // The sync date starts equal to the last update time read from the old
                        // row.
                        folderObj.realmSet$syncDate(folderObj.realmGet$dateUpdated());
                        folderObj.realmSet$existOnServer(Boolean.parseBoolean(existOnServer));
                        folderObj.realmSet$uniqueUserName(uniqueUserName);
                        // Imported folders start as not needing sync; transferAllDataFromSyncTable
                        // later sets needSync only on folders named in the sync log.
                        folderObj.realmSet$needSync(false);
                        folderObj.realmSet$isMaybeInTrash(false);
                        folderObj.realmSet$type(type);
                        folderObj.realmSet$onlyOffline(false);

                        folderObjs.add(folderObj);

                        // A batch is flushed at 50 items or on the last row. With 120 valid rows,
                        // flushes happen at rows 50, 100 and 120 with sizes 50, 50 and 20.
                        if (folderObjs.size() == 50 || current == count) {
                            folderObjDao.updateFoldersFromMigrationI(folderObjs);
                            folderObjs.clear();
                        }
                    }
                } while (cursor.moveToNext());
                // Covers the case where the last row was skipped. With 120 rows and an invalid
                // last row, 19 items are still buffered after row 119 and are flushed here.
                if (!folderObjs.isEmpty()) {
                    folderObjDao.updateFoldersFromMigrationI(folderObjs);
                }
            }
        }

        // Closed on every normal path, including the empty case. An exception thrown inside the
        // loop leaves the cursor open.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }


    /**
     * Copies note_table into note objects. Needs attachments and reminders already stored, because
     * note text is rewritten from attachments and the reminder label is read from the migrated
     * reminder.
     */
    private void transferAllDataFromNoteTable(NoteObjDao noteObjDao, ReminderObjDao reminderObjDao, AttachmentObjDao attachmentObjDao, SQLiteDatabase db, MigrationListener migrationListener) {
        db = db != null && db.isOpen() ? db : openDBConnection();

        // Explicit projection: any column read below by name must be listed here, otherwise
        // getColumnIndex cannot find it in this cursor.
        String[] cols_old = new String[]{
                "_id",
                "is_most_open",
                "global_id",
                "parent_id",
                "root_parent_id",
                "note_index",
                "date_added",
                "date_updated",
                "type",
                "title",
                "text",
                "short_text",
                "location_lat",
                "location_lng",
                "tags",
                "attachment",
                "url",
                "role",
                "unique_user_name",
                "first_image",
                "is_downloaded",
                "is_synced",
                "exist_on_server",
                "todo_count",
                "reminder",
                "reminder_label",
                "note_location_address",
                "note_temp"
        };

        Cursor cursor = db.query("note_table", cols_old, null, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                final int count = cursor.getCount();
                List<NoteObj> noteObjs = new ArrayList<>();
                do {
                    int current = cursor.getPosition() + 1;

                    HandlerUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            if (migrationListener != null) {
                                migrationListener.onMigrationProgressChanged(R.string.note, current, count);
                            }
                        }
                    });

                    // Declared outside the try block so the catch can attach the id of the failing
                    // note to the report.
                    String globalId = null;
                    try {
                        // isEmptyReturnNull turns an empty id into null, so a note with an empty
                        // global id or parent id fails the check further down and is skipped.
                        globalId =          StringUtils.isEmptyReturnNull(cursor.getString(cursor.getColumnIndex("global_id")));
                        String parentId =   StringUtils.isEmptyReturnNull(cursor.getString(cursor.getColumnIndex("parent_id")));
                        String rootParentId =     StringUtils.isEmptyReturnNull(cursor.getString(cursor.getColumnIndex("root_parent_id")));
                        // The date parses are unguarded. A NumberFormatException is not an
                        // IllegalStateException, so it escapes the catch below and aborts the
                        // migration.
                        long dateAdded =    Long.parseLong(cursor.getString(cursor.getColumnIndex("date_added")));
                        long dateUpdated =  Long.parseLong(cursor.getString(cursor.getColumnIndex("date_updated")));
                        String type =               cursor.getString(cursor.getColumnIndex("type"));
                        String title =              cursor.getString(cursor.getColumnIndex("title"));
                        String text = null;
                        // A failure reading only the text column leaves text null and keeps the
                        // rest of the note instead of dropping the row.
                        try {
                            text =                  StringUtils.isEmptyReturnNull(cursor.getString(cursor.getColumnIndex("text")));
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                        String shortText =          cursor.getString(cursor.getColumnIndex("short_text"));
                        String text_TodoCount =     cursor.getString(cursor.getColumnIndex("todo_count"));
                        int todoCount = 0;
                        // Blank or non-numeric counts stay 0, and the parse exception is
                        // swallowed, so a bad count never drops the note.
                        if (StringUtils.isNotEmptyWithTrim(text_TodoCount)) {
                            try {
                                todoCount = Integer.parseInt(text_TodoCount);
                            } catch (Exception e) {}
                        }
                        String text_AttachCount =   cursor.getString(cursor.getColumnIndex("attachment"));
                        int attachCount = 0;
                        if (StringUtils.isNotEmptyWithTrim(text_AttachCount)) {
                            try {
                                attachCount = Integer.parseInt(text_AttachCount);
                            } catch (Exception e) {}
                        }
                        String tags =               cursor.getString(cursor.getColumnIndex("tags"));
                        String url =                StringUtils.isEmptyReturnNull(cursor.getString(cursor.getColumnIndex("url")));
                        String role =               cursor.getString(cursor.getColumnIndex("role"));
                        String uniqueUserName =     cursor.getString(cursor.getColumnIndex("unique_user_name"));
                        String firstImageMd5 =      StringUtils.isEmptyReturnNull(cursor.getString(cursor.getColumnIndex("first_image")));
                        String reminderLabel =      StringUtils.isEmptyReturnNull(cursor.getString(cursor.getColumnIndex("reminder_label")));
                        // Boolean.parseBoolean ignores case, so "TRUE" counts as true here, while
                        // the next three flags match only the exact lowercase "true".
                        boolean existsOnServer =    Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("exist_on_server")));
                        boolean isDownloaded =      Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("is_downloaded")));
                        // A null value, "True" or "1" all give false; the getString call is
                        // repeated because the first call only checks for null.
                        boolean isSynced =          (cursor.getString(cursor.getColumnIndex("is_synced")) != null) && (cursor.getString(cursor.getColumnIndex("is_synced")).equals("true"));
                        boolean isMoreThanLimit =   (cursor.getString(cursor.getColumnIndex("is_most_open")) != null) && (cursor.getString(cursor.getColumnIndex("is_most_open")).equals("true"));
                        boolean isTemp =            (cursor.getString(cursor.getColumnIndex("note_temp")) != null) && (cursor.getString(cursor.getColumnIndex("note_temp")).equals("true"));

                        String locationLatitudeStr = cursor.getString(cursor.getColumnIndex("location_lat"));
                        String locationLongitudeStr = cursor.getString(cursor.getColumnIndex("location_lng"));
                        // Coordinates default to 0.0 when the value is missing or not a number;
                        // parse errors are swallowed.
                        double locationLatitude = 0.0;
                        double locationLongitude = 0.0;
                        if (StringUtils.isNotEmpty(locationLatitudeStr)) {
                            try {
                                locationLatitude = Double.parseDouble(locationLatitudeStr);
                            } catch (Exception e) {

                            }
                        }
                        if (StringUtils.isNotEmpty(locationLongitudeStr)) {
                            try {
                                locationLongitude = Double.parseDouble(locationLongitudeStr);
                            } catch (Exception e) {

                            }
                        }
                        if (globalId != null && parentId != null) {
                            // Starts from a new temp text note in the parent folder, then
                            // overwrites its identity, dates and content with the old row's
                            // values.
                            NoteObj noteObj = noteObjDao.createTempTextNote(parentId, null);

                            noteObj.realmSet$role(role);
                            noteObj.realmSet$globalId(globalId);
                            noteObj.realmSet$index(0);
                            noteObj.realmSet$dateAdded(dateAdded);
                            noteObj.realmSet$dateUpdated(dateUpdated);
                            noteObj.realmSet$syncDate(dateUpdated);
                            noteObj.realmSet$rootParentId(rootParentId);
                            noteObj.realmSet$type(type);
                            noteObj.setTitle(title);
                            // The stored text has attachment file paths replaced with attacheloc
                            // tags; this is why attachments must be copied first.
                            noteObj.setText(convertNoteTextWithImagesForAttachelocLinkFormat(attachmentObjDao, globalId, text));
                            noteObj.realmSet$shortText(shortText);
                            noteObj.setLocation(locationLatitude, locationLongitude);
                            noteObj.setTodoCount(todoCount);
                            noteObj.realmSet$url(url);
                            noteObj.realmSet$isEncrypted(0);
                            noteObj.realmSet$uniqueUserName(uniqueUserName);
                            noteObj.realmSet$firstImage(firstImageMd5);
                            noteObj.realmSet$isDownloaded(isDownloaded);
                            // Only a downloaded note that is not yet synced needs sync.
                            // isDownloaded true with isSynced false gives true; any note not
                            // downloaded gives false whatever is_synced says.
                            noteObj.realmSet$needSync(isDownloaded && !isSynced);
                            noteObj.realmSet$isMoreThanLimit(isMoreThanLimit);
                            noteObj.realmSet$existOnServer(existsOnServer);
                            noteObj.realmSet$isTemp(isTemp);
                            // tags
                            if (StringUtils.isNotEmpty(tags)) {
                                List<String> tagsList;
                                String[] tagsArray = tags.split(",");
                                if (tagsArray.length > 0) {
                                    tagsList = noteObj.getTagsList();
                                    if (tagsArray != null && tagsArray.length > 0) {
                                        for (String tag : tagsArray) {
                                            tagsList.add(tag);
                                        }
                                    }
                                    noteObj.setTags(tagsList);
                                }
                            }
                            // reminder
                            ReminderObj reminderObj = reminderObjDao.get(globalId);
                            // The label comes from the migrated reminder, not from the old column.
                            // The old column only decides whether a label is kept; if either the
                            // old label or the reminder is missing, the label is null.
                            noteObj.setReminderLabel(reminderLabel != null && reminderObj != null ? reminderObj.realmGet$label() : null);

                            // editnote, color and text attachment id are set to fixed values for
                            // every migrated note, whatever the old row held.
                            noteObj.realmSet$editnote(1);
                            noteObj.setColor(null);
                            noteObj.realmSet$textAttachmentGlobalId(null);
                            noteObj.setAttachmentsInListCount(attachCount);

                            noteObjs.add(noteObj);

                            // Same batching as the other copiers: at most 50 notes per update,
                            // plus a flush on the last row.
                            if (noteObjs.size() == 50 || current == count) {
                                noteObjDao.updateNotesFromMigrationI(noteObjs);
                                noteObjs.clear();
                            }
                        }
                    } catch (IllegalStateException e) {
                        Crashlytics.logException(new MigrationException(e, NimbusSDK.getAccountManager().getUserEmail(), globalId));
                        e.printStackTrace();
                    }

                } while (cursor.moveToNext());
                // Flushes what remains when the last rows were skipped or failed.
                if (!noteObjs.isEmpty()) {
                    noteObjDao.updateNotesFromMigrationI(noteObjs);
                }
            }
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Returns the text with each of this note's attachment local paths replaced by an attacheloc
     * tag. Null or empty text comes back unchanged.
     */
    private String convertNoteTextWithImagesForAttachelocLinkFormat(AttachmentObjDao attachmentObjDao, String noteGlobalId, String text) {
        // Every attachment found for the note is logged with its id and local path before any
        // replacement.
        List<AttachmentObj> noteAttachments = attachmentObjDao.getNoteAttachmentsInNote(noteGlobalId);
        for (AttachmentObj noteAttachment : noteAttachments) {
            Logger.d("noteAttach", "attach::" + noteAttachment.realmGet$globalId() + "(" + noteAttachment.getLocalPathWithFile() + ")");
        }
        if (!StringUtils.isEmpty(text)) {
            StringBuilder noteText = new StringBuilder(text);
            // Each attachment's path is replaced everywhere it occurs, in list order. With
            // attachment a1 at /storage/x.jpg, the text "<img src=/storage/x.jpg>" becomes "<img
            // src=#attacheloc:a1#>".
            if (noteAttachments.size() > 0) {
                for (AttachmentObj attachment : noteAttachments) {
                    StringBuilderUtils.replaceAll(noteText, attachment.getLocalPathWithFile(), "#attacheloc:" + attachment.realmGet$globalId() + "#");
                }
            }
            text = noteText.toString();
        }
        return text;
    }

    /**
     * Copies attachment_table into attachment objects. Runs before notes so their text can refer
     * to these attachments.
     */
    private void transferAllDataFromAttachmentTable(AttachmentObjDao attachmentObjDao, SQLiteDatabase db, MigrationListener migrationListener) {
        db = db != null && db.isOpen() ? db : openDBConnection();
        Cursor cursor = db.query("attachment_table", null, null, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                final int count = cursor.getCount();
                List<AttachmentObj> attachmentObjs = new ArrayList<>();
                do {
                    int current = cursor.getPosition() + 1;

                    HandlerUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            if (migrationListener != null) {
                                migrationListener.onMigrationProgressChanged(R.string.attachment, current, count);
                            }
                        }
                    });

                    String parentId =                   cursor.getString(cursor.getColumnIndex("parent_id"));
                    String globalId =                   cursor.getString(cursor.getColumnIndex("global_id"));
                    // Date, size and in_list are parsed without guards; a null or non-numeric
                    // value aborts the whole migration.
                    long dateAdded =                    Long.parseLong(cursor.getString(cursor.getColumnIndex("date_added")));
                    // Empty location and path strings become null, so the checks below treat ""
                    // and a missing value alike.
                    String webLocation =                StringUtils.isEmptyReturnNull(cursor.getString(cursor.getColumnIndex("location")));
                    String localPath =                  StringUtils.isEmptyReturnNull(cursor.getString(cursor.getColumnIndex("loc_path")));
                    String attachObjectType =           cursor.getString(cursor.getColumnIndex("type"));
                    String formatExt =                  cursor.getString(cursor.getColumnIndex("type_extra"));
                    long attachSize =                   Long.parseLong(cursor.getString(cursor.getColumnIndex("size")));
                    String attachObjTypeExt =           cursor.getString(cursor.getColumnIndex("format"));
                    String attachDisplayName =          cursor.getString(cursor.getColumnIndex("display_name"));
                    int inList =                        Integer.parseInt(cursor.getString(cursor.getColumnIndex("in_list")));
                    String uniqueUserName =             cursor.getString(cursor.getColumnIndex("unique_user_name"));

                    Logger.d("transferAllDataFromAt", "ext::" + attachObjTypeExt + " typeExtra::" + formatExt);
                    // The extension is looked up from the MIME type stored in the "format" column.
                    // getExtensionFromMimeType returns null for a type it does not know, and that
                    // null is stored.
                    MimeTypeMap mime = MimeTypeMap.getSingleton();
                    String ext = mime.getExtensionFromMimeType(attachObjTypeExt);
                    if (globalId != null && parentId != null) {
                        AttachmentObj attachmentObj = attachmentObjDao.create(globalId, parentId);
                        attachmentObj.realmSet$dateAdded(dateAdded);
                        attachmentObj.realmSet$syncDate(dateAdded);
                        attachmentObj.realmSet$type(attachObjectType);
                        // typeExtra takes the "format" column value, while "type_extra" is read
                        // into formatExt and only written to the log above.
                        attachmentObj.realmSet$typeExtra(attachObjTypeExt);
                        attachmentObj.realmSet$extension(ext);
                        attachmentObj.realmSet$displayName(attachDisplayName);
                        attachmentObj.realmSet$location(webLocation);
                        attachmentObj.setLocalPath(StringUtils.isNotEmpty(localPath) ? localPath.replace("file://", "") : null);
                        // Runs after the local path is set, so isDownloaded and the size lookup
                        // can see the file. A stored size of 0 is replaced by the file's actual
                        // size.
                        if (attachSize == 0 && attachmentObj.isDownloaded()) {
                            attachSize = OneUtils.Images.getAttachmentSizeInBytes(attachmentObj.getLocalPath());
                        }
                        attachmentObj.realmSet$size(attachSize);
                        // The "?tempname" marker is set only when the old row had a web location.
                        attachmentObj.realmSet$tempName(StringUtils.isNotEmpty(webLocation) ? "?tempname" : null);
                        attachmentObj.realmSet$inList(inList);
                        attachmentObj.realmSet$uniqueUserName(uniqueUserName);

                        attachmentObjs.add(attachmentObj);

                        // Flushes at 50 or on the last row; a new list is used for the next batch
                        // instead of clearing the one just handed to the DAO.
                        if (attachmentObjs.size() == 50 || current == count) {
                            attachmentObjDao.updateAttachementsFromMigrationI(attachmentObjs);
                            attachmentObjs = new ArrayList<>();
                        }
                    }
                } while (cursor.moveToNext());
                if (!attachmentObjs.isEmpty()) {
                    attachmentObjDao.updateAttachementsFromMigrationI(attachmentObjs);
                }
            }
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Copies tag_table into tag objects keyed by title. Rows whose title is null, empty or only
     * whitespace are skipped.
     */
    private void transferAllDataFromTagTable(TagObjDao tagObjDao, SQLiteDatabase db, MigrationListener migrationListener) {
        db = db != null && db.isOpen() ? db : openDBConnection();
        Cursor cursor = db.query("tag_table", null, null, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                final int count = cursor.getCount();
                List<TagObj> tagObjs = new ArrayList<>();
                do {
                    int current = cursor.getPosition() + 1;

                    HandlerUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            if (migrationListener != null) {
                                migrationListener.onMigrationProgressChanged(R.string.tag, current, count);
                            }
                        }
                    });

                    String title =          cursor.getString(cursor.getColumnIndex("title"));
                    // Both dates are parsed without guards, so a bad value aborts the migration.
                    long dateAdded =        Long.parseLong(cursor.getString(cursor.getColumnIndex("date_added")));
                    long dateUpdated =      Long.parseLong(cursor.getString(cursor.getColumnIndex("date_updated")));
                    String uniqueUserName = cursor.getString(cursor.getColumnIndex("unique_user_name"));

                    if (StringUtils.isNotEmptyWithTrim(title)) {
                        // Created by title, and the title is set again right after.
                        TagObj tagObj = tagObjDao.create(title);
                        tagObj.setTitle(title);
                        tagObj.realmSet$oldTitle(null);
                        tagObj.realmSet$dateAdded(dateAdded);
                        tagObj.realmSet$dateUpdated(dateUpdated);
                        tagObj.realmSet$uniqueUserName(uniqueUserName);
                        // Like folders, tags start without needSync, and only the sync log pass
                        // may set it.
                        tagObj.realmSet$needSync(false);

                        tagObjs.add(tagObj);

                        if (tagObjs.size() == 50 || current == count) {
                            tagObjDao.updateTagsFromMigrationI(tagObjs);
                            tagObjs = new ArrayList<>();
                        }
                    }
                } while (cursor.moveToNext());
                if (!tagObjs.isEmpty()) {
                    tagObjDao.updateTagsFromMigrationI(tagObjs);
                }
            }
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    private void transferAllDataFromTodoTable(TodoObjDao todoObjDao, SQLiteDatabase db, MigrationListener migrationListener) {
        db = db != null && db.isOpen() ? db : openDBConnection();
        Cursor cursor = db.query("todo_table", null, null, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                final int count = cursor.getCount();
                List<TodoObj> todoObjs = new ArrayList<>();
                do {
                    int current = cursor.getPosition() + 1;

                    HandlerUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            if (migrationListener != null) {
                                migrationListener.onMigrationProgressChanged(R.string.todo, current, count);
                            }
                        }
                    });

                    String globalId =       cursor.getString(cursor.getColumnIndex("global_id"));
                    String parentId =       cursor.getString(cursor.getColumnIndex("parent_id"));
                    long dateAdded =        Long.parseLong(cursor.getString(cursor.getColumnIndex("date_addded")));
                    String label =          cursor.getString(cursor.getColumnIndex("label"));
                    boolean checked =       Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("checked")));
                    String uniqueUserName = cursor.getString(cursor.getColumnIndex("unique_user_name"));

                    if (globalId != null && parentId != null) {
                        // Created under the parent id, then given the old global id so other
                        // objects can still refer to it.
                        TodoObj todoObj = todoObjDao.create(parentId);
                        todoObj.realmSet$globalId(globalId);
                        todoObj.realmSet$dateAdded(dateAdded);
                        todoObj.realmSet$label(label);
                        todoObj.realmSet$checked(checked);
                        todoObj.realmSet$uniqueUserName(uniqueUserName);

                        todoObjs.add(todoObj);

                        if (todoObjs.size() == 50 || current == count) {
                            todoObjDao.updateTodosFromMigrationI(todoObjs);
                            todoObjs.clear();
                        }
                    }
                } while (cursor.moveToNext());
                if (!todoObjs.isEmpty()) {
                    todoObjDao.updateTodosFromMigrationI(todoObjs);
                }
            }
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Copies reminder_table into reminder objects, using the column names defined in DBHelper.
     * Runs before notes because notes read the reminder label back.
     */
    private void transferAllDataFromReminderTable(ReminderObjDao reminderObjDao, SQLiteDatabase db, MigrationListener migrationListener) {
        db = db != null && db.isOpen() ? db : openDBConnection();
        Cursor cursor = db.query("reminder_table", null, null, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                final int count = cursor.getCount();
                List<ReminderObj> reminderObjs = new ArrayList<>();
                do {
                    int current = cursor.getPosition() + 1;

                    HandlerUtils.post(() -> {
                        if (migrationListener != null) {
                            migrationListener.onMigrationProgressChanged(R.string.reminder, current, count);
                        }
                    });

                    String parentId =       cursor.getString(cursor.getColumnIndex(DBHelper.REMINDER_PARENT_ID));
                    String label =          cursor.getString(cursor.getColumnIndex(DBHelper.REMINDER_LABEL));
                    String phone =          StringUtils.isEmptyReturnNull(cursor.getString(cursor.getColumnIndex(DBHelper.REMINDER_PHONE)));
                    String dateStr =        StringUtils.isEmptyReturnNull(cursor.getString(cursor.getColumnIndex(DBHelper.REMINDER_DATE)));
                    String latitudeStr =    cursor.getString(cursor.getColumnIndex(DBHelper.REMINDER_LAT));
                    String longitudeStr =   cursor.getString(cursor.getColumnIndex(DBHelper.REMINDER_LNG));
                    String uniqueUserName = cursor.getString(cursor.getColumnIndex(DBHelper.REMINDER_UNIQUE_USER_NAME));

                    long date = 0;
                    double latitude = 0;
                    double longitude = 0;

                    // A blank date or blank coordinates keep their 0 defaults, but a non-blank
                    // value that is not a number throws and aborts the migration.
                    if (StringUtils.isNotEmptyWithTrim(dateStr)) {
                        date = Long.parseLong(dateStr);
                    }
                    if (StringUtils.isNotEmptyWithTrim(latitudeStr)) {
                        latitude = Double.parseDouble(latitudeStr);
                    }
                    if (StringUtils.isNotEmptyWithTrim(longitudeStr)) {
                        longitude = Double.parseDouble(longitudeStr);
                    }

                    // The repeat code and priority are parsed without guards; the repeat code is
                    // then turned into an interval in seconds.
                    int repeat =            Integer.parseInt(cursor.getString(cursor.getColumnIndex(DBHelper.REMINDER_REPEAT)));
                    int priority =          Integer.parseInt(cursor.getString(cursor.getColumnIndex(DBHelper.REMINDER_PRIORITY)));

                    if (parentId != null) {
                        ReminderObj reminderObj = reminderObjDao.create(parentId);
                        reminderObj.realmSet$interval(migrateIntervalFormat(repeat));
                        // A reminder with no date or no repeat interval keeps the old date as is.
                        if (date == 0 || reminderObj.realmGet$interval() <= 0) {
                            reminderObj.realmSet$date(date);
                        } else {

                            // The stored date is in seconds and is converted to millis only for
                            // comparison with the clock; the interval is in seconds too, so it is
                            // multiplied by 1000 below.
                            long reminderDateInMillis = DateTime.getDateFromSecondsToMillis(date);
                            long todayMillis = System.currentTimeMillis();

                            // The date is kept when it is in the future, or when at least one full
                            // interval has already passed since it. For an hourly reminder 2 hours
                            // in the past: (now - 7,200,000) + 3,600,000 <= now, so it is kept. At
                            // 30 minutes in the past: now - 1,800,000 + 3,600,000 > now, so the
                            // else branch runs.
                            if (reminderDateInMillis >= todayMillis || ((reminderDateInMillis < todayMillis) && ((reminderDateInMillis + (reminderObj.realmGet$interval() * 1000)) <= todayMillis))) {
                                reminderObj.realmSet$date(date);
                            } else {
                                // Writes the reminder's current date plus the interval plus the
                                // old date, all in seconds.
                                reminderObj.realmSet$date(reminderObj.realmGet$date() + (reminderObj.realmGet$interval() + date));
                            }
                        }
                        reminderObj.realmSet$lat(latitude);
                        reminderObj.realmSet$lng(longitude);
                        reminderObj.realmSet$phone(phone);
                        reminderObj.realmSet$priority(priority);
                        reminderObj.realmSet$uniqueUserName(uniqueUserName);
                        // Set to 0 for every migrated reminder.
                        reminderObj.realmSet$remind_until(0);
                        // The label is derived from the reminder's fields, so it must run after
                        // date, location, phone and interval are set. When it comes out empty, the
                        // old row's label is used instead.
                        String reminderNameLabel = ReminderLabelUtils.getReminderName(reminderObj);
                        reminderObj.realmSet$label(reminderNameLabel);
                        if (StringUtils.isEmpty(reminderObj.realmGet$label())) {
                            reminderObj.realmSet$label(label);
                        }

                        reminderObjs.add(reminderObj);

                        // Flushed in batches of up to 50, plus a flush on the last row.
                        if (reminderObjs.size() == 50 || current == count) {
                            reminderObjDao.updateRemindersFromMigrationI(reminderObjs);
                            reminderObjs.clear();
                        }
                    }
                } while (cursor.moveToNext());
                if (!reminderObjs.isEmpty()) {
                    reminderObjDao.updateRemindersFromMigrationI(reminderObjs);
                }
            }
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Thanks to this method we know what format of interval we will get
     * @param repeat_3x from DB
     * @return format 4x
     */
    private long migrateIntervalFormat(int repeat_3x) {
        // Maps repeat codes 1 to 4 to 30 minutes, 1 hour, 1 day and 1 week in seconds; for
        // example, 3 gives 86400. Code 0 and any unknown code give 0, which the reminder copier
        // treats as non-repeating.
        long interval = 0;
        switch (repeat_3x) {
            case 0:
                interval = 0L;
                break;
            case 1:
                interval = 1800L;
                break;
            case 2:
                interval = 3600L;
                break;
            case 3:
                interval = 86400L;
                break;
            case 4:
                interval = 604800L;
                break;
            default:
                interval = 0L;
                break;
        }
        return interval;
    }

    /**
     * Replays the old sync log over the objects copied earlier. It marks them as existing on the
     * server, sets needSync from configuration, and moves removed items under ERASED_FROM_TRASH.
     * No batching is used: each row is written through its own DAO call.
     */
    private void transferAllDataFromSyncTable(FolderObjDao folderObjDao, NoteObjDao noteObjDao, TagObjDao tagObjDao, AttachmentObjDao attachmentObjDao, SQLiteDatabase db, MigrationListener migrationListener) {
        db = db != null && db.isOpen() ? db : openDBConnection();
        // Equal to the negation of isNeedSyncDisabled, so every folder, note and tag touched by
        // the log gets the same needSync value.
        boolean isNeedSync = !isNeedSyncDisabled() ? true : false;
        Cursor cursor = db.query("sync_table", null, null, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                final int count = cursor.getCount();
                do {
                    int current = cursor.getPosition() + 1;

                    HandlerUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            if (migrationListener != null) {
                                migrationListener.onMigrationProgressChanged(R.string.finalize, current, count);
                            }
                        }
                    });

                    // All values are read as strings; only the folder branch parses the date, and
                    // only for the removed "default" folder.
                    String globalId =       cursor.getString(cursor.getColumnIndex("global_id"));
                    String objectType =     cursor.getString(cursor.getColumnIndex("sync_object_type"));
                    String syncType =       cursor.getString(cursor.getColumnIndex("sync_type"));
                    String dateAdded =      cursor.getString(cursor.getColumnIndex("sync_date_added"));
                    String uniqueUserName = cursor.getString(cursor.getColumnIndex("unique_user_name"));

                    // Switching on a null String throws NullPointerException, which aborts the
                    // migration. Object types not listed here are skipped silently.
                    switch (objectType) {
                        case "sync_object_type_folder":
                            FolderObj folderObj = folderObjDao.get(globalId);
                            boolean isRemoved = isRemovedSyncType(syncType);
                            // A missing folder is recreated only for a removal entry, as a
                            // conflict folder under "root" with the logged global id.
                            if (folderObj == null && isRemoved) {
                                folderObj = folderObjDao.create(App.resources().getString(R.string.text_conflict_folder), "root", globalId);
                            }
                            if (folderObj != null) {
                                folderObj.realmSet$uniqueUserName(uniqueUserName);
                                folderObj.realmSet$existOnServer(true);

                                folderObj.realmSet$needSync(isNeedSync);

                                // Only a removed folder whose global id is "default" is moved. Its
                                // old parent goes into rootParentId, and its sync date becomes the
                                // log's date_added, parsed without a guard.
                                if (isRemoved) {
                                    if ("default".equals(folderObj.realmGet$globalId())) {
                                        folderObj.realmSet$rootParentId(folderObj.realmGet$parentId());
                                        folderObj.realmSet$parentId("ERASED_FROM_TRASH");
                                        folderObj.realmSet$syncDate(Long.parseLong(dateAdded));
                                    }
                                }
                            }
                            // Called for every folder row, including when no folder was found and
                            // the entry was not a removal, in which case folderObj is null.
                            folderObjDao.updateFolderFromMigrationSyncLogI(folderObj);

                            break;

                        case "sync_object_type_note":
                            NoteObj noteObj = noteObjDao.get(globalId);
                            // A note named in the log but not copied earlier becomes a placeholder
                            // under "default". It is marked as not downloaded but existing on the
                            // server.
                            if (noteObj == null) {
                                noteObj = noteObjDao.createTempTextNote("default", null);
                                noteObj.realmSet$globalId(globalId);
                                noteObj.realmSet$uniqueUserName(uniqueUserName);
                                noteObj.realmSet$isDownloaded(false);
                                noteObj.realmSet$existOnServer(true);
                            }
                            noteObj.realmSet$needSync(isNeedSync);

                            // For a removed note, the current parent is kept in rootParentId
                            // before the parent is set to ERASED_FROM_TRASH.
                            if (isRemovedSyncType(syncType)) {
                                noteObj.realmSet$rootParentId(noteObj.realmGet$parentId());
                                noteObj.realmSet$parentId("ERASED_FROM_TRASH");
                            }
                            noteObjDao.updateNoteFromMigrationSyncLogI(noteObj);
                            break;

                        case "sync_object_type_tag":
                            TagObj tagObj = tagObjDao.get(globalId);
                            if (tagObj == null) {
                                // A missing tag is created by passing the logged global id where
                                // the tag copier passes a title.
                                tagObj = tagObjDao.create(globalId);
                                tagObj.realmSet$uniqueUserName(uniqueUserName);
                            }
                            tagObj.realmSet$needSync(isNeedSync);

                            if (isRemovedSyncType(syncType)) {
                                // Removed tags are marked only through their parent id; title and
                                // dates are left as they are.
                                tagObj.realmSet$parentId("ERASED_FROM_TRASH");
                            }
                            tagObjDao.updateTagFromMigrationSyncLogI(tagObj);
                            break;

                        case "sync_object_type_attachment":
                            AttachmentObj attachmentObj = attachmentObjDao.get(globalId);
                            if (attachmentObj == null) {
                                // A missing attachment is created directly under
                                // ERASED_FROM_TRASH. Unlike folders, notes and tags, attachments
                                // get no needSync change in this pass.
                                attachmentObj = attachmentObjDao.create(globalId, "ERASED_FROM_TRASH");
                                attachmentObj.realmSet$uniqueUserName(uniqueUserName);
                            }
                            if (isRemovedSyncType(syncType)) {
                                // A removed attachment gets the same "?tempname" marker the
                                // attachment copier sets for attachments that have a web location.
                                attachmentObj.realmSet$tempName("?tempname");
                            }
                            attachmentObjDao.updateAttachmentFromMigrationSyncLogI(attachmentObj);
                            break;
                    }
                } while (cursor.moveToNext());
            }

        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Deletes the old database file, following the canonical path. Returns false when the file is
     * absent, when the delete fails, or when resolving the canonical path throws IOException.
     */
    private boolean remove3xDbFileIfExist() {
        File dbFile = App.getGlobalAppContext().getDatabasePath("NimbusNoteDB");
        boolean isDeleted = false;
        if (dbFile != null && dbFile.exists()) {
            try {
                isDeleted = dbFile.getCanonicalFile().delete();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return isDeleted;
    }

    private boolean isRemovedSyncType(String syncType) {
        // Only the exact lowercase string "remove" counts; null and any other value mean not
        // removed.
        return "remove".equals(syncType);
    }

    private boolean isNeedSyncDisabled() {
        // Read on every call, so the in-store path and the sync log pass each see the setting
        // current at that moment.
        return AppConf.get().isNeedSyncImportedDataDisabled();
    }

    /**
     * Callbacks are posted through HandlerUtils.post. objectStr is a string resource id such as
     * R.string.note naming the table being copied; current is the 1-based row number and all is
     * the table's row count.
     */
    public interface MigrationListener {
        void onMigrationStarted();
        void onMigrationProgressChanged(int objectStr, int current, int all);
        void onMigrationFinished();
        void onMigrationError();
    }
}
