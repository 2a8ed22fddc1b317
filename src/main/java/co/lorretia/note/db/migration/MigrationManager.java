/*
 * Moves a user's notes data into the current DAO-backed store in one of two ways. When AppConf
 * carries a 4.x flag it adjusts the existing data in place; otherwise it copies every table of a
 * legacy 3.x SQLite database. migrate runs the chosen branch inside one reactive chain and reports
 * start, per-row progress, finish or error to an optional listener through HandlerUtils. Each 3.x
 * transfer method queries one legacy table, turns its rows into model objects and saves them with
 * upSert in batches of 50. The final sync-table step then edits the objects the earlier steps
 * saved. A static flag marks the span of a migration for other callers.
 */
package co.lorretia.note.db.migration;

import ablack13.bulletor.android.utils.FileWriterCompat;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.webkit.MimeTypeMap;

import co.lorretia.core.common.AccountCompat;
import co.lorretia.core.utils.HandlerUtils;
import co.lorretia.core.utils.Logger;
import co.lorretia.core.utils.ObservableCompat;
import co.lorretia.core.utils.StringUtils;
import co.lorretia.nimbusnote.db.dao.TagObjDaoImpl;
import co.lorretia.note.db.tables.NoteObj;
import co.lorretia.note.db.tables.TagObj;
import co.lorretia.nimbusnote.db.table.Version;
import co.lorretia.note.app.App;
import co.lorretia.note.db.DBHelper;
import co.lorretia.note.db.dao.AttachmentObjDao;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.dao.FolderObjDao;
import co.lorretia.note.db.dao.NoteObjDao;
import co.lorretia.note.db.dao.ReminderObjDao;
import co.lorretia.note.db.dao.TodoObjDao;
import co.lorretia.note.db.tables.AttachmentObj;
import co.lorretia.note.db.tables.FolderObj;
import co.lorretia.note.db.tables.ReminderObj;
import co.lorretia.note.db.tables.TodoObj;
import co.lorretia.note.utils.AppConf;
import co.lorretia.note.utils.DateTime;
import co.lorretia.note.utils.OneUtils;
import co.lorretia.note.utils.StringBuilderUtils;
import co.lorretia.note.utils.reminders.ReminderLabelUtils;

import com.selvotro.cropper.R;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

public class MigrationManager {

    /**
     * Static, so every instance and every caller of isIsInMigration sees one value. The
     * migration's map step sets it to true before any work, and the success callback sets it back
     * to false after the 3.x file is removed.
     */
    private static boolean isInMigration = false;

    /**
     * Reports the shared flag, which is true from the start of the map step in migrate until the
     * success callback runs.
     */
    public static boolean isIsInMigration() {
        return isInMigration;
    }

    /**
     * True when either a legacy 3.x database file is present or AppConf carries the 4.x flag.
     * migrate uses the same two checks, 4.x first, to choose its branch.
     */
    public boolean checkIfNeedMigration() {
        return checkIf3xDbFileExist() || checkIf4xNeedMigration();
    }

    private boolean checkIf3xDbFileExist() {
        // getDatabasePath only builds the path inside the app's database folder; exists() decides
        // whether an old database is actually there.
        File dbFile = App.getGlobalAppContext().getDatabasePath("NimbusNoteDB");
        return dbFile != null && dbFile.exists();
    }

    private boolean checkIf4xNeedMigration() {
        // migrate sets this flag back to false at the end of its 4.x branch, so after one
        // successful pass this returns false.
        return AppConf.get().isNeed4xDbMigration();
    }

    /**
     * Runs the whole migration inside one reactive chain started by ObservableCompat.justAsync and
     * reports back only through the listener, which may be null. The map step does the data work
     * and returns true, and flatMapCompletable then creates the work folders. The subscriber
     * either deletes the 3.x file and signals finish, or writes the error to a log file and
     * signals error. Any exception a transfer method does not catch, such as a failed number
     * parse, ends up in the error callback.
     */
    public void migrate(final MigrationListener migrationListener) {
        ObservableCompat.justAsync(migrationListener)
                .map(listener -> {
                    isInMigration = true;

                    // All six DAOs are fetched up front because the 3.x transfers pass them
                    // around; the 4.x branch only uses the folder, note and reminder ones.
                    FolderObjDao folderObjDao = DaoProvider.getFolderObjDao();
                    NoteObjDao noteObjDao = DaoProvider.getNoteObjDao();
                    AttachmentObjDao attachmentObjDao = DaoProvider.getAttachmentObjDao();
                    TodoObjDao todoObjDao = DaoProvider.getTodoObjDao();
                    TagObjDaoImpl tagObjDao = DaoProvider.getTagObjDao();
                    ReminderObjDao reminderObjDao = DaoProvider.getReminderObjDao();

                    SQLiteDatabase database;

                    // The 4.x check wins: when its flag is set, the 3.x file is not read in this
                    // run even if it exists.
                    if (checkIf4xNeedMigration()) {
                        // The 4.x path works on the current database directly, so it makes sure
                        // that database is set up before any DAO call.
                        if (!App.isDbInitialized()) {
                            App.initializeDB(App.getGlobalAppContext());
                        }

                        // With only manual sync enabled, every folder and note loses its need-sync
                        // mark.
                        if (isNeedSyncDisabled()) {
                            folderObjDao.disableNeedSyncForAllFoldersI();
                            noteObjDao.disableNeedSyncForAllNotesI();
                        }

                        // No legacy data is read on this path; the reminder update runs against
                        // the already initialized current store.
                        reminderObjDao.updateTimeReminderWithIntervalsForActualStateI();

                        // Clearing the flag last means that if any step above throws, the flag
                        // stays set and the 4.x branch runs again on the next migrate call.
                        AppConf.get().setNeed4xDbMigration(false);
                    } else if (checkIf3xDbFileExist()) {
                        // onMigrationStarted is only sent for a 3.x transfer; the 4.x path goes
                        // straight to finish without a started or progress call.
                        HandlerUtils.post(() -> {
                            if (migrationListener != null) {
                                migrationListener.onMigrationStarted();
                            }
                        });

                        // One writable connection is shared by all seven transfers; a transfer
                        // opens its own through openDBConnection only if this one is null or
                        // closed.
                        database = openDBConnection();
                        // Order matters here. Attachments are stored before notes because note
                        // text is rewritten against stored attachments, and reminders come before
                        // notes because each note looks up its reminder. The sync table goes last
                        // because it edits objects the earlier steps saved.
                        transferAllDataFromFolderTable(folderObjDao, database, migrationListener);
                        transferAllDataFromAttachmentTable(attachmentObjDao, database, migrationListener);
                        transferAllDataFromReminderTable(reminderObjDao, database, migrationListener);
                        transferAllDataFromNoteTable(noteObjDao, reminderObjDao, attachmentObjDao, database, migrationListener);
                        transferAllDataFromTagTable(tagObjDao, database, migrationListener);
                        transferAllDataFromTodoTable(todoObjDao, database, migrationListener);
                        transferAllDataFromSyncTable(folderObjDao, noteObjDao, tagObjDao, attachmentObjDao, database, migrationListener);

                        // Closed here, after the last transfer that reads from it.
                        if (database != null && database.isOpen()) {
                            database.close();
                        }
                    }
                    // Runs after either branch and also when neither applies, so every call that
                    // reaches this point creates the important folders.
                    App.createImportantFolders();
                    // The returned value only feeds flatMapCompletable, which ignores it and
                    // creates the work folders.
                    return true;
                }).flatMapCompletable(v -> DaoProvider.getFolderObjDao().createImportantForWorkFolders()) //Create important folders for work
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    // The 3.x database file is deleted before the flag clears and before
                    // onMigrationFinished, so a listener that calls checkIfNeedMigration after
                    // finishing no longer sees the 3.x file.
                    HandlerUtils.post(() -> {
                        remove3xDbFileIfExist();

                        isInMigration = false;

                        if (migrationListener != null) {
                            migrationListener.onMigrationFinished();
                        }
                    });
                }, e -> {
                    e.printStackTrace();
                    // Each failure gets its own log file in the account log folder, named
                    // MigrationManager_ followed by the current time in milliseconds and .log.
                    File file = new File(AccountCompat.getLogFolderPath(), "MigrationManager_" + System.currentTimeMillis() + ".log");
                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);
                    // The full stack trace is rendered into the StringWriter so it can be written
                    // to that file as one string.
                    e.printStackTrace(pw);

                    FileWriterCompat.writeToFile(file, sw.toString());

                    HandlerUtils.post(() -> {
                        if (migrationListener != null) {
                            migrationListener.onMigrationError();
                        }
                    });
                });
    }

    private SQLiteDatabase openDBConnection() {
        // Each call builds a new DBHelper and opens a writable database; the 3.x transfers read
        // the legacy tables through this connection.
        return new DBHelper(App.getGlobalAppContext()).getWritableDatabase();
    }

    private void transferAllDataFromFolderTable(FolderObjDao folderObjDao, SQLiteDatabase database, final MigrationListener migrationListener) {
        //Folder
        Cursor cursor = (database != null && database.isOpen()) ? database.query("folder_table", null, null, null, null, null, null) : openDBConnection().query("folder_table", null, null, null, null, null, null);
        // An empty table skips straight to closing the cursor. size and position feed the progress
        // callback as a 1-based count, so the last row reports position equal to size.
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                final int size = cursor.getCount();
                List<FolderObj> folderObjs = new ArrayList<>();
                do {
                    // getPosition is zero-based, so the first row reports 1 of size.
                    final int position = cursor.getPosition() + 1;
                    HandlerUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            if (migrationListener != null)
                                migrationListener.onMigrationProgressChanged(R.string.folder, position, size);
                        }
                    });
                    String title = cursor.getString(cursor.getColumnIndex("title"));
                    String globalId = cursor.getString(cursor.getColumnIndex("global_id"));
                    String parentId = cursor.getString(cursor.getColumnIndex("parent_id"));
                    String folderType = cursor.getString(cursor.getColumnIndex("type"));
                    String dateAddedS = cursor.getString(cursor.getColumnIndex("date_added"));
                    String dateUpdatedS = cursor.getString(cursor.getColumnIndex("date_updated"));
                    String existOnServerS = cursor.getString(cursor.getColumnIndex("exist_on_server"));
                    String uniqueUserName = cursor.getString(cursor.getColumnIndex("unique_user_name"));

                    // Rows without a global or parent id are dropped. continue in a do-while jumps
                    // to the moveToNext condition, so the cursor still advances, and the progress
                    // post for the row has already been sent.
                    if (globalId == null || parentId == null) {
                        continue;
                    }

                    FolderObj folderObj = folderObjDao.create(title, parentId, globalId);
                    folderObj.setIndex(0);
                    // Dates are stored as text in the legacy table. Long.parseLong throws on null
                    // or non-numeric text, nothing here catches it, and the whole migration goes
                    // to the error callback.
                    folderObj.setDateAdded(Long.parseLong(dateAddedS));
                    folderObj.setDateUpdated(Long.parseLong(dateUpdatedS));
                    // The sync date copies the update date that was just set.
                    folderObj.setSyncDate(folderObj.getDateUpdated());
                    // Boolean.parseBoolean gives true only for "true" in any letter case; null or
                    // any other text gives false.
                    folderObj.setExistOnServer(Boolean.parseBoolean(existOnServerS));
                    folderObj.setUniqueUserName(uniqueUserName);
                    folderObj.setNeedSync(false);
                    folderObj.setType(folderType);
                    folderObj.setOnlyOffline(false);
                    folderObjs.add(folderObj);
                    // Saves in batches of 50. With 120 rows, upSert runs at positions 50, 100 and
                    // 120, the last time with 20 folders; clear() reuses the same list for the
                    // next batch.
                    if (folderObjs.size() == 50 || position == size) {
                        folderObjDao.upSert(folderObjs);
                        folderObjs.clear();
                    }
                } while (cursor.moveToNext());
                // Store what is left when the last rows were skipped
                if (!folderObjs.isEmpty()) {
                    folderObjDao.upSert(folderObjs);
                }
            }
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    private void transferAllDataFromNoteTable(NoteObjDao noteObjDao, ReminderObjDao reminderObjDao, AttachmentObjDao attachmentObjDao, SQLiteDatabase database, final MigrationListener migrationListener) {
        //Note
        String[] noteColumns = new String[]{"_id", "is_most_open", "global_id", "parent_id", "root_parent_id", "note_index",
                "date_added", "date_updated", "type", "title", "text", "short_text", "location_lat", "location_lng",
                "tags", "attachment", "url", "role", "unique_user_name", "first_image", "is_downloaded", "is_synced",
                "exist_on_server", "todo_count", "reminder", "reminder_label", "note_location_address", "note_temp"};
        // Unlike the other transfers, this query names its columns, so only the listed columns are
        // read.
        Cursor cursor = (database == null || !database.isOpen()) ? openDBConnection().query("note_table", noteColumns, null, null, null, null, null)
                : database.query("note_table", noteColumns, null, null, null, null, null);

        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                final int size = cursor.getCount();
                List<NoteObj> noteObjs = new ArrayList<>();
                do {
                    final int position = cursor.getPosition() + 1;
                    HandlerUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            if (migrationListener != null)
                                migrationListener.onMigrationProgressChanged(R.string.note, position, size);
                        }
                    });
                    try {
                        // Empty strings become null here, so a row whose global or parent id is an
                        // empty string is also skipped by the check below.
                        String globalId = StringUtils.isEmptyReturnNull(cursor.getString(cursor.getColumnIndex("global_id")));
                        String parentId = StringUtils.isEmptyReturnNull(cursor.getString(cursor.getColumnIndex("parent_id")));
                        String rootParentId = StringUtils.isEmptyReturnNull(cursor.getString(cursor.getColumnIndex("root_parent_id")));
                        // Dates are parsed before the id check, so even a row that will be skipped
                        // must have numeric dates; only IllegalStateException is caught for the
                        // row, so a failed parse leaves the method.
                        long dateAdded = Long.parseLong(cursor.getString(cursor.getColumnIndex("date_added")));
                        long dateUpdated = Long.parseLong(cursor.getString(cursor.getColumnIndex("date_updated")));
                        String type = cursor.getString(cursor.getColumnIndex("type"));
                        String title = cursor.getString(cursor.getColumnIndex("title"));

                        String text;
                        // If reading the text column throws IllegalStateException, the note keeps
                        // null text rather than being dropped.
                        try {
                            text = StringUtils.isEmptyReturnNull(cursor.getString(cursor.getColumnIndex("text")));
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                            text = null;
                        }
                        String shortText = cursor.getString(cursor.getColumnIndex("short_text"));

                        String todoCountS = cursor.getString(cursor.getColumnIndex("todo_count"));
                        // The count defaults to 0 when the column is blank or not a whole number,
                        // and the parse failure is swallowed: "3" gives 3, "abc" gives 0.
                        int todoCounts = 0;
                        if (StringUtils.isNotEmptyWithTrim(todoCountS)) {
                            try {
                                todoCounts = Integer.parseInt(todoCountS);
                            } catch (Exception e) {
                            }
                        }

                        String attachmentInListCountS = cursor.getString(cursor.getColumnIndex("attachment"));
                        int attachmentInListCount = 0;
                        if (StringUtils.isNotEmptyWithTrim(attachmentInListCountS)) {
                            try {
                                attachmentInListCount = Integer.parseInt(attachmentInListCountS);
                            } catch (Exception e) {
                            }
                        }

                        String tagString = cursor.getString(cursor.getColumnIndex("tags"));
                        String url = StringUtils.isEmptyReturnNull(cursor.getString(cursor.getColumnIndex("url")));
                        String role = cursor.getString(cursor.getColumnIndex("role"));
                        String uniqueUserName = cursor.getString(cursor.getColumnIndex("unique_user_name"));
                        StringUtils.isEmptyReturnNull(cursor.getString(cursor.getColumnIndex("first_image")));
                        String reminderLabelS = StringUtils.isEmptyReturnNull(cursor.getString(cursor.getColumnIndex("reminder_label")));

                        boolean existOnServer = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("exist_on_server")));
                        boolean downloaded = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("is_downloaded")));
                        // Unlike the Boolean.parseBoolean calls above, these two match only the
                        // exact lowercase "true", so "TRUE" counts as false here.
                        boolean isSynced = cursor.getString(cursor.getColumnIndex("is_synced")) != null && cursor.getString(cursor.getColumnIndex("is_synced")).equals("true");
                        boolean temp = cursor.getString(cursor.getColumnIndex("note_temp")) != null && cursor.getString(cursor.getColumnIndex("note_temp")).equals("true");

                        // Coordinates default to 0.0 when the column is missing, empty or not a
                        // number.
                        double location_lat = 0.0;
                        double location_lng = 0.0;

                        String lat = cursor.getString(cursor.getColumnIndex("location_lat"));
                        String lng = cursor.getString(cursor.getColumnIndex("location_lng"));

                        if (StringUtils.isNotEmpty(lat)) {
                            try {
                                location_lat = Double.parseDouble(lat);
                            } catch (Exception e) {
                            }
                        }
                        if (StringUtils.isNotEmpty(lng)) {
                            try {
                                location_lng = Double.parseDouble(lng);
                            } catch (Exception e) {
                            }
                        }

                        // Same skip rule as folders: continue goes to moveToNext, and the skipped
                        // row has already posted its progress.
                        if (globalId == null || parentId == null) {
                            continue;
                        }

                        // The note is created under its parent with the row's role and Version.V1;
                        // the remaining fields are then copied from the row.
                        NoteObj noteObj = noteObjDao.create(parentId, null, role, Version.V1, true, null, false);
                        noteObj.setGlobalId(globalId);

                        noteObj.setDateAdded(dateAdded);
                        noteObj.setDateUpdated(dateUpdated);
                        noteObj.setSyncDate(dateUpdated);
                        noteObj.setRootParentId(rootParentId);
                        noteObj.setType(type);
                        noteObj.setTitle(title);
                        noteObj.setTodoCount(todoCounts);
                        // Failures in the text conversion are printed and swallowed, so the note
                        // is still saved with whatever text create() gave it.
                        try {
                            String convertedText = convertNoteTextWithImagesForAttachelocLinkFormat(attachmentObjDao, globalId, text);
                            noteObj.setText(convertedText);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        noteObj.setShortText(shortText);
                        noteObj.setLocation(location_lat, location_lng);
                        noteObj.setUrl(url);
                        noteObj.setEncrypted(false);
                        noteObj.setUniqueUserName(uniqueUserName);
                        noteObj.setDownloaded(downloaded);
                        // A note needs sync only if it was downloaded and not yet synced.
                        // is_downloaded "true" with is_synced "false" gives true, and a note that
                        // was never downloaded never needs sync.
                        boolean isNeedSync = downloaded && !isSynced;
                        noteObj.setNeedSync(isNeedSync);
                        noteObj.setExistOnServer(existOnServer);
                        noteObj.setTemp(temp);

                        // Tags are split on commas with no trimming and appended to the list the
                        // note already holds, so "work, home" adds "work" and " home".
                        if (StringUtils.isNotEmpty(tagString)) {
                            String[] tagArray = tagString.split(",");
                            if (tagArray.length > 0) {
                                List<String> tags = noteObj.getTags();
                                if (tagArray != null && tagArray.length > 0) {
                                    for (String tag : tagArray) {
                                        tags.add(tag);
                                    }
                                }
                                noteObj.setTags(tags);
                            }
                        }
                        // Reminders were saved earlier in migrate, so this lookup by the note's
                        // global id runs against already transferred reminders.
                        ReminderObj reminderObj = reminderObjDao.getUserModel(globalId);

                        // The label comes from the stored reminder, not from the row. It is set
                        // only when the row had a reminder label and a reminder was found;
                        // otherwise it is null.
                        noteObj.setReminderLabel(reminderLabelS != null && reminderObj != null ? reminderObj.getLabel() : null);
                        noteObj.setEditMode(true);
                        noteObj.setColor(null);
                        noteObj.setTextAttachmentGlobalId(null);
                        noteObj.setAttachmentsInListCount(attachmentInListCount);

                        noteObjs.add(noteObj);
                        // Same 50-row batching as the folder transfer; the list is cleared and
                        // reused after each save.
                        if (noteObjs.size() == 50 || position == size) {
                            noteObjDao.upSert(noteObjs);
                            noteObjs.clear();
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                } while (cursor.moveToNext());
                // Store what is left when the last rows were skipped
                if (!noteObjs.isEmpty()) {
                    noteObjDao.upSert(noteObjs);
                }
            }
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /*
        This method using for convert locpath's to #attacheloc:'globalId'#
     */
    private String convertNoteTextWithImagesForAttachelocLinkFormat(AttachmentObjDao attachmentObjDao, String noteGlobalId, String noteText) {
        // Loads the note's stored attachments and replaces every occurrence of each one's local
        // file path in the text with #attacheloc:<globalId>#. For example, with attachment abc
        // stored at /files/a.jpg, the text <img src="/files/a.jpg"> becomes <img
        // src="#attacheloc:abc#">.
        List<AttachmentObj> attachmentObjs = attachmentObjDao.getNoteAttachmentsInNote(noteGlobalId);
        for (AttachmentObj attachmentObj : attachmentObjs) {
            // Every attachment found is logged, even when the text is empty and nothing will be
            // replaced.
            Logger.d("noteAttach", "attach::" + attachmentObj.getGlobalId() + "(" + attachmentObj.getLocalPathWithFile() + ")");
        }
        // Null or empty text is returned as it came in, without any replacement.
        if (StringUtils.isEmpty(noteText)) {
            return noteText;
        }
        StringBuilder textB = new StringBuilder(noteText);

        if (attachmentObjs.size() > 0) {
            for (AttachmentObj attachmentObj : attachmentObjs) {
                StringBuilderUtils.replaceAll(textB, attachmentObj.getLocalPathWithFile(), "#attacheloc:" + attachmentObj.getGlobalId() + "#");
            }
        }

        return textB.toString();
    }

    private void transferAllDataFromAttachmentTable(AttachmentObjDao attachmentObjDao, SQLiteDatabase database, final MigrationListener migrationListener) {
        //Attachment
        Cursor cursor = (database != null && database.isOpen()) ? database.query("attachment_table", null, null, null, null, null, null) : openDBConnection().query("attachment_table", null, null, null, null, null, null);
        // Unlike the other transfers, the batch list is created before the empty-table check and
        // replaced with a new list after each save.
        List<AttachmentObj> attachmentObjs = new ArrayList<>();
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                final int size = cursor.getCount();
                do {
                    final int position = cursor.getPosition() + 1;
                    HandlerUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            if (migrationListener != null)
                                migrationListener.onMigrationProgressChanged(R.string.attachment, position, size);
                        }
                    });
                    String parentId = cursor.getString(cursor.getColumnIndex("parent_id"));
                    String globalId = cursor.getString(cursor.getColumnIndex("global_id"));
                    String dateAddedS = cursor.getString(cursor.getColumnIndex("date_added"));
                    String uniqueUserName = cursor.getString(cursor.getColumnIndex("unique_user_name"));

                    // Empty location and path become null, which decides below whether a temp name
                    // is set and whether a local path is stored.
                    String location = StringUtils.isEmptyReturnNull(cursor.getString(cursor.getColumnIndex("location")));
                    String localPath = StringUtils.isEmptyReturnNull(cursor.getString(cursor.getColumnIndex("loc_path")));
                    String type = cursor.getString(cursor.getColumnIndex("type"));
                    String typeExtra = cursor.getString(cursor.getColumnIndex("type_extra"));
                    String sizeS = cursor.getString(cursor.getColumnIndex("size"));
                    String extension = cursor.getString(cursor.getColumnIndex("format"));
                    String displayName = cursor.getString(cursor.getColumnIndex("display_name"));
                    String inList = cursor.getString(cursor.getColumnIndex("in_list"));

                    // These three parses run on every row, before the id check, and are not
                    // caught. A null or non-numeric date, size or in_list value throws and sends
                    // the migration to the error callback.
                    long dateAdded = Long.parseLong(dateAddedS);
                    long attachmentSize = Long.parseLong(sizeS);
                    int inListValue = Integer.parseInt(inList);

                    Logger.d("transferAllDataFromAt", "ext::" + extension + " typeExtra::" + typeExtra);

                    // The format column is treated as a MIME type: getExtensionFromMimeType maps
                    // "image/jpeg" to "jpg" and returns null for a type it does not know.
                    String normalizedExtension = MimeTypeMap.getSingleton().getExtensionFromMimeType(extension);

                    if (globalId == null || parentId == null) {
                        continue;
                    }

                    AttachmentObj attachmentObj = attachmentObjDao.create(globalId, parentId);
                    attachmentObj.setDateAdded(dateAdded);
                    attachmentObj.setSyncDate(attachmentObj.getDateAdded());
                    attachmentObj.setType(type);
                    attachmentObj.setTypeExtra(extension);
                    attachmentObj.setExtension(normalizedExtension);
                    attachmentObj.setDisplayName(displayName);
                    attachmentObj.setLocation(location);
                    attachmentObj.setLocalPath(StringUtils.isNotEmpty(localPath) ? localPath.replace("file://", "") : null);
                    attachmentObj.realmSet$isDownloaded(attachmentObj.isDownloaded());
                    // A stored size of 0 on a downloaded attachment is recomputed from the file at
                    // the local path set above, so setLocalPath must stay before this step.
                    if (attachmentSize == 0 && attachmentObj.isDownloaded()) {
                        attachmentSize = OneUtils.Images.getAttachmentSizeInBytes(attachmentObj.getLocalPath());
                    }
                    attachmentObj.setSize(attachmentSize);
                    // Attachments that had a location get the "?tempname" marker; the sync table
                    // step sets the same marker on removed attachments.
                    attachmentObj.setTempName(StringUtils.isNotEmpty(location) ? "?tempname" : null);
                    attachmentObj.setInList(inListValue);
                    attachmentObj.setUniqueUserName(uniqueUserName);

                    attachmentObjs.add(attachmentObj);
                    // Same 50-row batching as the other transfers, with a new list after each save
                    // instead of clear().
                    if (attachmentObjs.size() == 50 || position == size) {
                        attachmentObjDao.upSert(attachmentObjs);
                        attachmentObjs = new ArrayList<>();
                    }
                } while (cursor.moveToNext());
                // Store what is left when the last rows were skipped
                if (!attachmentObjs.isEmpty()) {
                    attachmentObjDao.upSert(attachmentObjs);
                }
            }
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    private void transferAllDataFromTagTable(TagObjDaoImpl tagObjDao, SQLiteDatabase database, final MigrationListener migrationListener) {
        //Tag
        Cursor cursor = (database == null || !database.isOpen()) ? openDBConnection().query("tag_table", null, null, null, null, null, null) : database.query("tag_table", null, null, null, null, null, null);
        // Tags have no id check. Rows with a blank or whitespace-only title are left out, and each
        // tag is created from its title.
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                List<TagObj> tagObjs = new ArrayList<>();
                final int size = cursor.getCount();
                do {
                    final int position = cursor.getPosition() + 1;
                    HandlerUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            if (migrationListener != null)
                                migrationListener.onMigrationProgressChanged(R.string.tag, position, size);
                        }
                    });
                    String title = cursor.getString(cursor.getColumnIndex("title"));
                    // Date parses run before the title check, so a row with a blank title still
                    // needs numeric dates.
                    long dateAdded = Long.parseLong(cursor.getString(cursor.getColumnIndex("date_added")));
                    long dateUpdated = Long.parseLong(cursor.getString(cursor.getColumnIndex("date_updated")));
                    String uniqueUserName = cursor.getString(cursor.getColumnIndex("unique_user_name"));

                    if (StringUtils.isNotEmptyWithTrim(title)) {
                        TagObj tagObj = tagObjDao.create(title);
                        tagObj.setTitle(title);
                        tagObj.setOldTitle(null);
                        tagObj.setDateAdded(dateAdded);
                        tagObj.setDateUpdated(dateUpdated);
                        tagObj.setUserName(uniqueUserName);
                        tagObj.setNeedSync(false);

                        tagObjs.add(tagObj);
                        // Batching sits inside the title check, so a row with a blank title
                        // neither adds nor triggers a save.
                        if (tagObjs.size() == 50 || position == size) {
                            tagObjDao.upSert(tagObjs);
                            tagObjs = new ArrayList<>();
                        }
                    }
                } while (cursor.moveToNext());
                // Store what is left when the last rows were skipped
                if (!tagObjs.isEmpty()) {
                    tagObjDao.upSert(tagObjs);
                }
            }
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    private void transferAllDataFromTodoTable(TodoObjDao todoObjDao, SQLiteDatabase database, final MigrationListener migrationListener) {
        //Todo
        Cursor cursor = (database == null || !database.isOpen()) ? openDBConnection().query("todo_table", null, null, null, null, null, null) : database.query("todo_table", null, null, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                List<TodoObj> todoObjs = new ArrayList<>();
                final int size = cursor.getCount();
                do {
                    final int position = cursor.getPosition() + 1;
                    HandlerUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            if (migrationListener != null)
                                migrationListener.onMigrationProgressChanged(R.string.todo, position, size);
                        }
                    });
                    String globalId = cursor.getString(cursor.getColumnIndex("global_id"));
                    String parentId = cursor.getString(cursor.getColumnIndex("parent_id"));
                    // The date parse happens before the id check, so every row must have a numeric
                    // date or the migration fails.
                    long dateAdded = Long.parseLong(cursor.getString(cursor.getColumnIndex("date_addded")));
                    String label = cursor.getString(cursor.getColumnIndex("label"));
                    String checked = cursor.getString(cursor.getColumnIndex("checked"));
                    String uniqueUserName = cursor.getString(cursor.getColumnIndex("unique_user_name"));

                    if (globalId == null || parentId == null) {
                        continue;
                    }

                    TodoObj todoObj = todoObjDao.create(parentId);
                    todoObj.setGlobalId(globalId);
                    todoObj.setDateAdded(dateAdded);
                    todoObj.setLabel(label);
                    todoObj.setChecked(Boolean.parseBoolean(checked));
                    todoObj.setUniqueUserName(uniqueUserName);

                    todoObjs.add(todoObj);
                    if (todoObjs.size() == 50 || position == size) {
                        todoObjDao.upSert(todoObjs);
                        todoObjs.clear();
                    }
                } while (cursor.moveToNext());
                // Store what is left when the last rows were skipped
                if (!todoObjs.isEmpty()) {
                    todoObjDao.upSert(todoObjs);
                }
            }
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    private void transferAllDataFromReminderTable(ReminderObjDao reminderObjDao, SQLiteDatabase database, final MigrationListener migrationListener) {
        //Reminder
        Cursor cursor = (database != null && database.isOpen()) ? database.query("reminder_table", null, null, null, null, null, null) : openDBConnection().query("reminder_table", null, null, null, null, null, null);
        // Runs before the note transfer so each note can find its reminder; column names come from
        // DBHelper constants.
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                List<ReminderObj> reminderObjs = new ArrayList<>();
                final int size = cursor.getCount();
                do {
                    final int position = cursor.getPosition() + 1;
                    HandlerUtils.post(() -> {
                        if (migrationListener != null)
                            migrationListener.onMigrationProgressChanged(R.string.reminder, position, size);
                    });
                    String parentId = cursor.getString(cursor.getColumnIndex(DBHelper.REMINDER_PARENT_ID));
                    String label = cursor.getString(cursor.getColumnIndex(DBHelper.REMINDER_LABEL));
                    String phone = StringUtils.isEmptyReturnNull(cursor.getString(cursor.getColumnIndex(DBHelper.REMINDER_PHONE)));
                    String dateS = StringUtils.isEmptyReturnNull(cursor.getString(cursor.getColumnIndex(DBHelper.REMINDER_DATE)));

                    String lat = cursor.getString(cursor.getColumnIndex(DBHelper.REMINDER_LAT));
                    String lng = cursor.getString(cursor.getColumnIndex(DBHelper.REMINDER_LNG));
                    String uniqueUserName = cursor.getString(cursor.getColumnIndex(DBHelper.REMINDER_UNIQUE_USER_NAME));

                    // A blank date or blank coordinates become 0. Repeat and priority have no such
                    // default, so a blank or non-numeric value there throws and fails the
                    // migration.
                    long date = StringUtils.isNotEmptyWithTrim(dateS) ? Long.parseLong(dateS) : 0;
                    double latd = StringUtils.isNotEmptyWithTrim(lat) ? Double.parseDouble(lat) : 0;
                    double lngd = StringUtils.isNotEmptyWithTrim(lng) ? Double.parseDouble(lng) : 0;
                    int repeats = Integer.parseInt(cursor.getString(cursor.getColumnIndex(DBHelper.REMINDER_REPEAT)));
                    int priority = Integer.parseInt(cursor.getString(cursor.getColumnIndex(DBHelper.REMINDER_PRIORITY)));

                    // Only the parent id is required; a row without one is skipped after its
                    // numbers were parsed.
                    if (parentId == null) {
                        continue;
                    }

                    ReminderObj reminderObj = reminderObjDao.create(parentId);

                    // Old repeat index is converted to an interval in seconds
                    reminderObj.setInterval(migrateIntervalFormat(repeats));

                    // Only repeating reminders with a date take the time check; the stored date is
                    // in seconds. With date 1000, interval 3600 and the clock at 2,000,000 ms,
                    // 1,000,000 < 2,000,000 and 1,000,000 + 3,600,000 > 2,000,000, so the first
                    // branch runs. A date in the future, or more than one interval in the past,
                    // keeps the stored value.
                    if (date != 0 && reminderObj.getInterval() > 0) {
                        long dateInMilliseconds = DateTime.getDateFromSecondsToMillis(date);
                        long localTime = System.currentTimeMillis();

                        // interval * 1000 turns the interval's seconds into milliseconds so it can
                        // be compared against the clock together with dateInMilliseconds.
                        if ((dateInMilliseconds < localTime) && ((dateInMilliseconds + reminderObj.getInterval() * 1000) > localTime)) {
                            reminderObj.setDate(
                                    reminderObj.getDate() + (
                                            date + reminderObj.getInterval()
                                    )
                            );
                        } else {
                            reminderObj.setDate(date);
                        }
                    } else {
                        reminderObj.setDate(date);
                    }

                    reminderObj.setLat(latd);
                    reminderObj.setLng(lngd);

                    reminderObj.setPhone(phone);
                    reminderObj.setPriority(priority);
                    reminderObj.setUniqueUserName(uniqueUserName);
                    reminderObj.setRemindUntil(0);

                    // Runs after every other field is set. The row's old label is used only when
                    // the generated name is empty.
                    reminderObj.setLabel(ReminderLabelUtils.getReminderName(reminderObj));

                    if (StringUtils.isEmpty(reminderObj.getLabel())) {
                        reminderObj.setLabel(label);
                    }

                    reminderObjs.add(reminderObj);
                    if (reminderObjs.size() == 50 || position == size) {
                        reminderObjDao.upSert(reminderObjs);
                        reminderObjs.clear();
                    }
                } while (cursor.moveToNext());
                // Store what is left when the last rows were skipped
                if (!reminderObjs.isEmpty()) {
                    reminderObjDao.upSert(reminderObjs);
                }
            }
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    private void transferAllDataFromSyncTable(FolderObjDao folderObjDao, NoteObjDao noteObjDao, TagObjDaoImpl tagObjDao, AttachmentObjDao attachmentObjDao, SQLiteDatabase database, final MigrationListener migrationListener) {
        //Finalize sync
        Cursor cursor = (database != null && database.isOpen()) ? database.query("sync_table", null, null, null, null, null, null) : openDBConnection().query("sync_table", null, null, null, null, null, null);
        // Applies the legacy sync log to objects already saved. Each row finds or creates the
        // object of its type by global id and saves it on its own, not in batches. For notes,
        // folders and tags it also clears need-sync.
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                final int size = cursor.getCount();
                do {
                    final int position = cursor.getPosition() + 1;
                    HandlerUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            if (migrationListener != null)
                                migrationListener.onMigrationProgressChanged(R.string.finalize, position, size);
                        }
                    });
                    String globalId = cursor.getString(cursor.getColumnIndex("global_id"));
                    String syncObjectType = cursor.getString(cursor.getColumnIndex("sync_object_type"));
                    String syncType = cursor.getString(cursor.getColumnIndex("sync_type"));
                    String syncDateAdded = cursor.getString(cursor.getColumnIndex("sync_date_added"));
                    String uniqueUserName = cursor.getString(cursor.getColumnIndex("unique_user_name"));

                    //Type might be folder, note, tag or attachment
                    switch (syncObjectType) {
                        // syncObjectType must not be null, since a switch on a null String throws
                        // NullPointerException. A type outside the four cases leaves the row
                        // without effect.
                        case "sync_object_type_note": {
                            NoteObj noteObj = noteObjDao.getUserModel(globalId);
                            // A note missing from the new store gets a placeholder under the
                            // "default" parent, marked as existing on the server but not
                            // downloaded.
                            if (noteObj == null) {
                                noteObj = noteObjDao.create("default", null, null, Version.V1, true, null, false);
                                noteObj.setGlobalId(globalId);
                                noteObj.setUniqueUserName(uniqueUserName);
                                noteObj.setDownloaded(false);
                                noteObj.setExistOnServer(true);
                            }

                            noteObj.setNeedSync(false);
                            // A removed note keeps its old parent in the root parent id and moves
                            // under "ERASED_FROM_TRASH".
                            if (isRemovedSyncType(syncType)) {
                                noteObj.setRootParentId(noteObj.getParentId());
                                noteObj.setParentId("ERASED_FROM_TRASH");
                            }

                            noteObjDao.upSert(noteObj);
                            break;
                        }
                        case "sync_object_type_folder": {
                            FolderObj folderObj = folderObjDao.getUserModel(globalId);
                            boolean isRemovedSync = isRemovedSyncType(syncType);

                            // A missing folder is created only for a removed row, titled with the
                            // conflict-folder string under "root"; for any other row a missing
                            // folder stays null.
                            if (folderObj == null && isRemovedSync) {
                                folderObj = folderObjDao.create(App.resources().getString(R.string.text_conflict_folder), "root", globalId);
                            }

                            if (folderObj != null) {
                                folderObj.setUniqueUserName(uniqueUserName);
                                folderObj.setExistOnServer(true);
                                folderObj.setNeedSync(false);

                                // Only the folder whose global id is "default" is moved under
                                // "ERASED_FROM_TRASH" and given the row's sync date; other removed
                                // folders keep their parent. The sync date parse throws on
                                // non-numeric text.
                                if (isRemovedSync && "default".equals(folderObj.getGlobalId())) {
                                    folderObj.setRootParentId(folderObj.getParentId());
                                    folderObj.setParentId("ERASED_FROM_TRASH");
                                    folderObj.setSyncDate(Long.parseLong(syncDateAdded));
                                }
                            }

                            folderObjDao.upSert(folderObj);

                            break;
                        }
                        case "sync_object_type_tag": {
                            TagObj tagObj = tagObjDao.getUserModel(globalId);
                            if (tagObj == null) {
                                // A missing tag is created with its global id passed where the tag
                                // transfer passes the title.
                                tagObj = tagObjDao.create(globalId);
                                tagObj.setUserName(uniqueUserName);
                            }

                            tagObj.setNeedSync(false);
                            if (isRemovedSyncType(syncType)) {
                                // A removed tag gets "ERASED_FROM_TRASH" as its parent id, the
                                // same marker used for notes and folders.
                                tagObj.setParentID("ERASED_FROM_TRASH");
                            }
                            tagObjDao.upSert(tagObj);

                            break;
                        }
                        case "sync_object_type_attachment": {
                            AttachmentObj attachmentObj = attachmentObjDao.getUserModel(globalId);
                            if (attachmentObj == null) {
                                // A missing attachment is created directly under
                                // "ERASED_FROM_TRASH"; need-sync is not touched for attachments.
                                attachmentObj = attachmentObjDao.create(globalId, "ERASED_FROM_TRASH");
                                attachmentObj.setUniqueUserName(uniqueUserName);
                            }

                            if (isRemovedSyncType(syncType)) {
                                attachmentObj.setTempName("?tempname");
                            }
                            attachmentObjDao.upSert(attachmentObj);

                            break;
                        }
                    }
                } while (cursor.moveToNext());
            }
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    private boolean remove3xDbFileIfExist() {
        // Deletes the legacy database through its canonical path. Returns false when the file is
        // missing or resolving the path throws IOException.
        File file = App.getGlobalAppContext().getDatabasePath("NimbusNoteDB");
        if (file != null && file.exists()) {
            try {
                return file.getCanonicalFile().delete();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    //Local Helpers
    private boolean isRemovedSyncType(String syncType) {
        // Only the exact lowercase "remove" counts; null and any other value give false.
        return "remove".equals(syncType);
    }

    private boolean isNeedSyncDisabled() {
        // Ties the 4.x branch's need-sync reset to the manual-sync-only setting.
        return AppConf.get().isOnlyManualSyncEnabled();
    }

    /**
     * Maps the old repeat index to seconds: 1 gives 1800 (30 minutes), 2 gives 3600 (one hour), 3
     * gives 86400 (one day) and 4 gives 604800 (seven days). 0 and any other index give 0, which
     * the reminder transfer treats as not repeating.
     */
    private long migrateIntervalFormat(int oldValue) {
        long newValue;
        switch (oldValue) {
            case 0:
                newValue = 0;
                break;
            case 1:
                newValue = 1800;
                break;
            case 2:
                newValue = 3600;
                break;
            case 3:
                newValue = 86400;
                break;
            case 4:
                newValue = 604800;
                break;
            default:
                newValue = 0;
        }
        return newValue;
    }

    /**
     * Callbacks for migrate. Every call is posted through HandlerUtils, and migrate accepts a null
     * listener.
     */
    public interface MigrationListener {
        void onMigrationStarted();

        /**
         * stringRes names the table being copied, currentValue is the 1-based row position and
         * maxValue is the table's row count, so 3 and 10 mean the third of ten rows. Rows that are
         * later skipped still report.
         */
        void onMigrationProgressChanged(int stringRes, int currentValue, int maxValue);

        /**
         * Sent on both migration paths, after the 3.x file is removed and the flag is cleared.
         */
        void onMigrationFinished();

        /**
         * Sent after the stack trace has been written to its log file.
         */
        void onMigrationError();
    }
}
