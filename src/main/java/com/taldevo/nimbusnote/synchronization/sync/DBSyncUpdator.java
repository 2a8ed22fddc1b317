package com.taldevo.nimbusnote.synchronization.sync;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.taldevo.nimbusnote.account.Account;
import com.taldevo.nimbusnote.application.App;
import co.lorretia.note.db.DBHelper;
import com.taldevo.nimbusnote.db.DBOperation;
import com.taldevo.nimbusnote.net.responsedata.FullSyncResponseObject;
import com.taldevo.nimbusnote.net.responsedata.GetStructureResponseObject;
import com.taldevo.nimbusnote.services.PrioritySyncService;
import com.taldevo.nimbusnote.utils.DateTime;
import com.taldevo.nimbusnote.utils.SupportAttachment;
import com.taldevo.nimbusnote.utils.SupportPreviewAttachment;
import com.taldevo.nimbusnote.synchronization.SyncLog;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.SQLDataException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DBSyncUpdator
{
	/**
	 * Static, so every instance shares one handle; each constructor call replaces it, and methods
	 * fetch it again from App when it is null.
	 */
	private static DBOperation dbOperation;

	/**
	 * Used only to get the main looper, so Crashlytics logging is posted to the main thread
	 * instead of running on the sync thread.
	 */
	private Context context;

	/**
	 * Takes the database handle from App here, so openDBConnection normally has nothing to fetch.
	 */
	public DBSyncUpdator(Context context)
	{
		this.context = context;
		dbOperation = App.getDBOperation();
	}

	/**
	 * Fetches the handle if it is null, then opens the connection only when it is not already
	 * open, so repeated calls are harmless.
	 */
	public void openDBConnection()
	{
		if (dbOperation == null)
		{
			dbOperation = App.getDBOperation();
		}
		if (!dbOperation.isOpenDBConnection())
		{
			dbOperation.openDBConnection();
		}
	}

	/**
	 * Only requests a garbage collection with Runtime.gc; it does not change dbOperation's
	 * connection state.
	 */
	public void closeDBConnection()
	{
		Runtime.getRuntime().gc();
	}

    /**
     * Applies a structure (headers-only) response in three passes: removals, then folder and note
     * headers, then the last update time. It always returns true. A non-numeric date_updated or
     * last_update_time makes Long.parseLong throw NumberFormatException out of the method.
     */
    public boolean makeUpdateCurrentDataBaseByHeaders(GetStructureResponseObject responseGetStructure)
    {
        this.openDBConnection();
        int errorCode = responseGetStructure.getErrorCode();
        List<GetStructureResponseObject.Body.Note> notes =  responseGetStructure.body.notes;
        List<GetStructureResponseObject.Body.RemovedItem> removedItems =  responseGetStructure.body.removedItems;
        String last_update_time = responseGetStructure.body.last_update_time;

        Log.d("MyLOg", "errorCode = " + errorCode);
        if (notes!=null) Log.d("MyLOg", "notes.size = " + notes.size());

        // Removals run before headers, so an id that is both removed and listed is deleted first
        // and can then be written again from its header.
        if (removedItems != null && removedItems.size() > 0) {
            for (GetStructureResponseObject.Body.RemovedItem removedItem : removedItems) {
                String global_id = removedItem.global_id;
                long removedTime = removedItem.time;
                String type = removedItem.type;
                Log.d("MyLOg", "in remove block " + global_id);
                // The type is compared case-insensitively, and only "note" and "attachement" are
                // handled; any other removed type is ignored.
                if (type.equalsIgnoreCase("note")) {
                    // a removed item of type "note" may also be a folder
                    long folderLastUpdateTime = dbOperation.getFolderLastUpdateTimeByGlobalId(global_id);
                    // A folder is deleted only when its local time is not -1 and is older than the
                    // removal. For example, local 100 and removed 150 deletes it, while local 200
                    // keeps it. The continue stops the same id from also being checked as a note.
                    if (folderLastUpdateTime != -1 && folderLastUpdateTime < removedTime) {
                        if (!dbOperation.isOpenDBConnection()) {
                            dbOperation.openDBConnection();
                        }
                        dbOperation.deleteFolder(global_id, SyncLog.DELETE);
                        continue;
                    }
                    long noteLastUpdateTime = dbOperation.getNoteLastUpdateTimeByGlobalId(global_id);
                    // Same rule for notes: local 100 and removal 150 deletes the note; a note
                    // edited locally after the removal time is kept.
                    if (noteLastUpdateTime != -1 && noteLastUpdateTime < removedTime) {
                        dbOperation.deleteNote(global_id, SyncLog.DELETE);
                    }

                } else if (type.equalsIgnoreCase("attachement")) {
                    if (!dbOperation.isOpenDBConnection()) {
                        dbOperation.openDBConnection();
                    }
                    long attachmentLastUpdateTime = dbOperation.getAttachmentLastUpdateTime(global_id);
                    // For attachments, 0 rather than -1 is the value that skips the delete. An
                    // attachment is removed only when its local time is nonzero and older than the
                    // removal time.
                    if (attachmentLastUpdateTime != 0 && attachmentLastUpdateTime < removedTime) {

                        if (!dbOperation.isOpenDBConnection()) {
                            dbOperation.openDBConnection();
                        }
                        dbOperation.deletePreviewNoteListAttach(global_id);
                        if (!dbOperation.isOpenDBConnection()) {
                            dbOperation.openDBConnection();
                        }
                        // The parent note id is read before deleteAttach, while the attachment
                        // record still exists to read it from.
                        String noteGlobalId = dbOperation.getAttachmentParentId(global_id);
                        dbOperation.deleteAttach(global_id, SyncLog.DELETE);
                        // mark the parent note as outdated so it gets synced again
                        ContentValues values = new ContentValues();
                        values.put("global_id", noteGlobalId);
                        values.put("date_updated", "-1");

                        dbOperation.updateNote(values, SyncLog.WRITE_FALSE);
                    }
                }
            }
        }

        if (notes != null && notes.size() > 0) {
            for (final GetStructureResponseObject.Body.Note note : notes) {
                final String global_id = note.global_id;
                final String title = note.title;
                final String parent_id = note.parent_id;
                final String type = note.type;
                String text_short = note.text_short;
                String date_added = note.date_added_user;
                String date_updated = note.date_updated_user;

                List<String> tags = note.tags;

                String url = note.url;

                GetStructureResponseObject.Body.Note.Todo todo_count = note.todo_count;

                // Entries missing either id are skipped. If only one id is null, the other one is
                // logged; if both are null, nothing is logged, because each report needs a
                // non-null value.
                if(global_id == null || parent_id == null){
                    Handler mainHandler = new Handler(context.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (global_id != null){
                                Crashlytics.logException(new NullPointerException("noteGlobalId: \"" + global_id + "\", folderGlobalId can't be null (" + Account.USER_EMAIL + ")"));
                            }
                            if (parent_id != null){
                                Crashlytics.logException(new NullPointerException("parentGlobalId: \"" + parent_id + "\", noteGlobalId can't be null(" + Account.USER_EMAIL + ")"));
                            }
                        }
                    });

                    continue;
                }

                // A zero update time falls back to the creation time. For example, date_updated
                // "0" with date_added "1500" makes 1500 the value used in every comparison and
                // write below.
                if (Long.parseLong(date_updated) == 0) {
                    date_updated = date_added;
                }

                // Types other than "folder" and "note" fall through both branches and are not
                // stored.
                if (type.equals("folder")) {
                    if (parent_id.equals("trash")) {
                        if (!dbOperation.isOpenDBConnection()) {
                            dbOperation.openDBConnection();
                        }
                        long folderLastUpdateTime = dbOperation.getFolderLastUpdateTimeByGlobalId(global_id);
                        // A folder moved to trash is deleted locally only when its local time is
                        // nonzero and not newer than the server's. Equal times, such as 300 and
                        // 300, still delete it.
                        if (folderLastUpdateTime != 0 && folderLastUpdateTime <= Long.parseLong(date_updated)) {
                            if (!dbOperation.isOpenDBConnection()) {
                                dbOperation.openDBConnection();
                            }
                            dbOperation.deleteFolder(global_id, SyncLog.DELETE);
                        }
                    } else {
                        if (!dbOperation.isOpenDBConnection()) {
                            dbOperation.openDBConnection();
                        }
                        long folderTime = dbOperation.getFolderLastUpdateTimeByGlobalId(global_id);
                        Log.d("MyLOg", "sync ====== folderTime: " + title + " " + folderTime + " date_updated: " + date_updated);
                        // A strict less-than means an equal timestamp is skipped. For example,
                        // local 200 and server 250 writes the folder row, while local 250 and
                        // server 250 does not.
                        if (folderTime < Long.parseLong(date_updated)) {
                            ContentValues values = new ContentValues();
                            values.put("global_id", global_id);
                            values.put("parent_id", parent_id);
                            values.put("title", title);
                            values.put("type", type);
                            values.put("date_added", date_added);
                            values.put("date_updated", date_updated);
                            values.put("tags", "");
                            values.put("unique_user_name", Account.UNIQUE_USER_NAME);
                            values.put("exist_on_server", "true");
                            if (!dbOperation.isOpenDBConnection()) {
                                dbOperation.openDBConnection();
                            }
                            Log.d("MYLog", "before send to updateFOlder title:" + values.getAsString("title"));
                            dbOperation.updateFolder(values, SyncLog.DELETE);
                            values.clear();
                        }
                    }
                } else if (type.equals("note")) {
                    // dbOperation is static and can be null here if nothing has set it, so it is
                    // fetched again before use.
                    if (dbOperation == null) {
                        dbOperation = App.getDBOperation();
                    }
                    if (!dbOperation.isOpenDBConnection()) {
                        dbOperation.openDBConnection();
                    }
                    long noteTime = dbOperation.getNoteLastUpdateTimeByGlobalId(global_id);

                    if (parent_id.equals("trash")) {
                        // Trashed notes use <=, so a note with the same timestamp as the server is
                        // still deleted.
                        if (noteTime <= Long.parseLong(date_updated)) {
                            if (!dbOperation.isOpenDBConnection()) {
                                dbOperation.openDBConnection();
                            }
                            dbOperation.deleteNote(global_id, SyncLog.DELETE);
                        }
                    } else {
                        // Only headers newer than the local copy are written; equal times leave
                        // the row alone.
                        if (noteTime < Long.parseLong(date_updated)) {
                            ContentValues values = new ContentValues();
                            values.put("global_id", global_id);
                            values.put("parent_id", parent_id);
                            values.put("date_added", "" + date_added);
                            values.put("date_updated", "" + date_updated);
                            values.put("type", type);
                            values.put("title", title);
                            values.put("short_text", text_short);
                            // Until the full body arrives, the short text is stored as the text as
                            // well. is_downloaded stays "false" until
                            // makeUpdateCurrentDataBaseByFullNotes sets it to "true".
                            values.put("text", text_short);
                            values.put("todo_count", todo_count.unchecked);
                            values.put("is_downloaded", "false");
                            values.put("is_synced", "false");

                            if (url == null) {
                                values.put("url", "");
                            } else {
                                values.put("url", url);
                            }

                            values.put("unique_user_name", Account.UNIQUE_USER_NAME);
                            values.put("exist_on_server", "true");


                            // Tags are joined with a trailing comma. For example, ["work","home"]
                            // becomes "work,home,", and no tags gives "".
                            String allTags = "";
                            if (tags != null && tags.size() > 0) {
                                ContentValues tagValues = new ContentValues();
                                for (String tag : tags) {

                                    Log.d("MyLOg", " tag item = [" + tag + "]");
                                    tagValues.clear();
                                    tagValues.put("title", tag);
                                    // The "size" key carries the note's global id for each tag row
                                    // passed to updateTag.
                                    tagValues.put("size", global_id);

                                    if (!dbOperation.isOpenDBConnection())
                                    {
                                        dbOperation.openDBConnection();
                                    }

                                    dbOperation.updateTag(tagValues);

                                    allTags = allTags + tag + ",";
                                }
                            }

                            values.put("tags", allTags);

                            if (!dbOperation.isOpenDBConnection())
                            {
                                dbOperation.openDBConnection();
                            }

                            // An IllegalStateException from updateNote is only printed, so one
                            // failing note does not stop the loop over the remaining headers.
                            try
                            {
                                dbOperation.updateNote(values, SyncLog.DELETE);
                            }
                            catch (IllegalStateException e)
                            {
                                e.printStackTrace();
                            }

                            values.clear();
                        }
                    }
                }
            }
        }

        closeDBConnection();

        String lastDate;
        // A missing last_update_time resets the stored value to 0. The preference key adds the
        // user name to the prefix, so user name "u1" gives the key "last_update_timeu1".
        if (last_update_time == null) {
            lastDate = "0";
        } else {
            lastDate = last_update_time;
        }
        Account.LAST_UPDATE_TIME = Long.parseLong(lastDate);
        Log.d("MyLog", " last last_update_time name: last_update_time" + Account.UNIQUE_USER_NAME + "time: " + Account.LAST_UPDATE_TIME);
        App.getAppPreferences().putLong("last_update_time" + Account.UNIQUE_USER_NAME, Account.LAST_UPDATE_TIME);

        return true;
    }

	/**
	 * Fills in full content for notes already in the database. Returns false only when the
	 * response is null; an empty or missing note list returns true without touching the database.
	 * isPrioritySync chooses which download map is filled and drained.
	 */
	public boolean makeUpdateCurrentDataBaseByFullNotes(boolean isPrioritySync, FullSyncResponseObject responseGet)
	{
		if (responseGet == null)
		{
			return false;
		}

		this.openDBConnection();
		List<FullSyncResponseObject.Body.Note> notes = responseGet.body.notes;
		String global_id;
		String index;
		String date_added;
		String date_updated;
		String text;
		String location_lat;
		String location_lng;
		String parent_id;
		List<String> tags;
		String role;
		List<FullSyncResponseObject.Body.Note.Todo> todos;
		FullSyncResponseObject.Body.Note.Reminder reminder;
		String url;
		List<FullSyncResponseObject.Body.Note.Attachement> attachments;
		String type;
		if (notes != null && notes.size() > 0)
		{
			for (FullSyncResponseObject.Body.Note note :notes)
			{
				type = note.type;
				// Only entries of type "note" are handled; other types in the full response are
				// skipped.
				if (type.equalsIgnoreCase("note"))
				{
					global_id = note.global_id;
					index = note.index;
					date_added = note.date_added_user;
					date_updated = note.date_updated_user;
					// This check is a string comparison, so only the exact text "0" falls back to
					// date_added.
					if (date_updated.equals("0"))
					{
						date_updated = date_added;
					}
					text = note.text;
					location_lat = note.location_lat;
					location_lng = note.location_lng;
					parent_id = note.parent_id;
					tags = note.tags;
					role = note.role;
					todos = note.todo;
					reminder = note.reminder;
					url = note.url;
					attachments = note.attachements;
					// The handle is fetched again from App for every note, replacing the shared
					// static value.
					dbOperation = App.getDBOperation();
					if (!dbOperation.isOpenDBConnection())
					{
						dbOperation.openDBConnection();
					}
					boolean isExistNote = dbOperation.isExistNote(global_id);
					// A note missing from the local database is skipped here; it is added to the
					// database only through makeUpdateCurrentDataBaseByHeaders.
					if (isExistNote)
					{
						// must update databases note item row
						if (!dbOperation.isOpenDBConnection())
						{
							dbOperation.openDBConnection();
						}
						long noteTime = dbOperation.getNoteLastUpdateTimeByGlobalId(global_id);
						Log.d("MyLOg", "Structure sync update time : " + noteTime + "<" + date_updated);
						// <= lets the full content overwrite a row whose time equals the server's.
						// This is the usual case after the headers pass has stored the same
						// date_updated.
						if (noteTime <= Long.parseLong(date_updated))
						{
							ContentValues values = new ContentValues();
							values.put("global_id", global_id);
							values.put("parent_id", parent_id);
							values.put("note_index", index + "");
							values.put("date_added", date_added + "");
							values.put("date_updated", date_updated + "");
							values.put("text", text);
							values.put("location_lat", location_lat);
							values.put("location_lng", location_lng);
							values.put("role", role);
							// The default "false" is replaced with "true" below when the response
							// carries a reminder.
							values.put("reminder", "false");
							values.put("exist_on_server", "true");
							if (url == null)
							{
								values.put("url", "");
							}
							else
							{
								values.put("url", url);
							}
							if (todos != null && todos.size() > 0)
							{
								if (!dbOperation.isOpenDBConnection())
								{
									dbOperation.openDBConnection();
								}
								dbOperation.deleteTodos(global_id);
								ContentValues valuesTodo = new ContentValues();
								for (FullSyncResponseObject.Body.Note.Todo todoItem :todos)
								{
									valuesTodo.put("global_id", todoItem.global_id);
									valuesTodo.put("parent_id", global_id);
									valuesTodo.put("date_addded", DateTime.getCurrentTimeInSeconds());
									valuesTodo.put("label", todoItem.label);
									valuesTodo.put("checked", String.valueOf(todoItem.checked));
									valuesTodo.put("unique_user_name", Account.UNIQUE_USER_NAME);
									if (!dbOperation.isOpenDBConnection()) dbOperation.openDBConnection();
									dbOperation.updateTodo(valuesTodo, SyncLog.DELETE);
									valuesTodo.clear();
								}
								Runtime.getRuntime().gc();
							}
							// A reminder in the response is written, and its absence deletes any
							// local reminder, so the local state follows the server either way.
							if (reminder != null)
							{
								values.put("reminder", "true");
								ContentValues contentValues = new ContentValues();
								contentValues.put(DBHelper.REMINDER_PARENT_ID, note.global_id);
								contentValues.put(DBHelper.REMINDER_LABEL, "");
								contentValues.put(DBHelper.REMINDER_DATE, reminder.date);
								contentValues.put(DBHelper.REMINDER_LAT, reminder.lat);
								contentValues.put(DBHelper.REMINDER_LNG, reminder.lng);
								contentValues.put(DBHelper.REMINDER_PRIORITY, reminder.priority);
								contentValues.put(DBHelper.REMINDER_UNIQUE_USER_NAME, Account.UNIQUE_USER_NAME);
								if (!dbOperation.isOpenDBConnection()) dbOperation.openDBConnection();
								dbOperation.updateReminder(contentValues, true, SyncLog.DELETE);
							}
							else
							{
								if (!dbOperation.isOpenDBConnection())
								{
									dbOperation.openDBConnection();
								}
								dbOperation.deleteReminder(note.global_id, SyncLog.DELETE);
							}
							if (attachments != null && attachments.size() > 0)
							{
								Log.d("MyLog", "attachment.size (in note) = " + attachments.size());
								int i = 0;
								//the first attachment with in_list == 0 is downloaded synchronously,
								//the others are queued for the loader
								String firstImagePath = null;
								for (FullSyncResponseObject.Body.Note.Attachement attachmentItem : attachments)
								{
									// i stays 0 until an in_list == 0 attachment is downloaded,
									// because the i-- cancels the i++ for queued items. For
									// in_list [1,0,0], the first is queued, the second is
									// downloaded, and the third is queued. At most one attachment
									// per note is downloaded synchronously.
									if (i == 0)
									{
										if (attachmentItem.in_list == 0)
										{
											firstImagePath = downloadAttachment(isPrioritySync, global_id, attachmentItem);
										}
										else
										{
											addDownloadAttachmentInfoInDB(isPrioritySync, global_id, attachmentItem);
											i--;
										}
									}
									else
									{
										addDownloadAttachmentInfoInDB(isPrioritySync, global_id, attachmentItem);
									}
									i++;
								}
								// downloadAttachment returns "" on EOFException, which is not
								// null, so an empty first_image value is stored in that case.
								if (firstImagePath != null)
								{
									values.put("first_image", firstImagePath);
								}
							}
                            Log.d("DBSyncUpdator", "before load attachements; running: " + PrioritySyncService.isRunning() + " interupted: " + PrioritySyncService.isInterrupted);
                            // The map for the current sync kind is drained after each note with up
                            // to 10 pool threads. Each task builds an AttachmentDownloader with
                            // the entry's key (server location) and value (local path), as put
                            // there by addDownloadAttachmentInfoInDB.
                            if (isPrioritySync) {
                                if (AttachmentsForDownload.getPrioritySyncAttachmentsMap() != null && AttachmentsForDownload.getPrioritySyncAttachmentsMap().size() > 0) {
                                    ExecutorService executorService = new ScheduledThreadPoolExecutor(10);
                                    for (final Map.Entry<String, String> entry : AttachmentsForDownload.getPrioritySyncAttachmentsMap().entrySet()) {
                                        executorService.execute(new Runnable() {
                                            @Override
                                            public void run() {
                                                new AttachmentDownloader(isPrioritySync, entry.getKey(), entry.getValue());
                                            }
                                        });
                                    }

                                    executorService.shutdown();
                                    try {
                                        // Waiting with Long.MAX_VALUE nanoseconds blocks until
                                        // every queued download task finishes. The map is cleared
                                        // only after that wait returns; if the wait is
                                        // interrupted, the entries stay queued.
                                        executorService.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
                                        AttachmentsForDownload.prioritySyncMapClear();
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                if (AttachmentsForDownload.getFullSyncAttachmentsMap() != null && AttachmentsForDownload.getFullSyncAttachmentsMap().size() > 0) {
                                    ExecutorService executorService = new ScheduledThreadPoolExecutor(10);
                                    for (final Map.Entry<String, String> entry : AttachmentsForDownload.getFullSyncAttachmentsMap().entrySet()) {
                                        executorService.execute(new Runnable() {
                                            @Override
                                            public void run() {
                                                new AttachmentDownloader(isPrioritySync, entry.getKey(), entry.getValue());
                                            }
                                        });
                                    }

                                    executorService.shutdown();
                                    try {
                                        executorService.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
                                        AttachmentsForDownload.fullSyncMapClear();
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

							// Both flags are set only after the attachment pass, so a note is
							// marked downloaded once its queued downloads have run.
							values.put("is_downloaded", "true");
							values.put("is_synced", "true");
							if (!dbOperation.isOpenDBConnection())
							{
								dbOperation.openDBConnection();
							}
							dbOperation.updateNote(values, SyncLog.DELETE);
						}
					}
				}
			}
		}
		else
		{
			return true;
		}
		return true;
	}

	// Stores the attachment info in the DB and queues the file for download if it is not on disk yet
	private void addDownloadAttachmentInfoInDB(boolean isPrioritySync, String noteGlobalId, FullSyncResponseObject.Body.Note.Attachement attachment)
	{
		// Writes the attachment row and queues the file for download. An unknown mime type or a
		// file name containing a separator leaves no row and queues nothing.
		String attachmentPath;
		SupportAttachment supportAttachment = new SupportAttachment();
		String attachmentExt = supportAttachment.getFileExtension(attachment.mime);
		attachmentPath = Account.getUserAttachementPhotoFolderPath() + noteGlobalId + "_" + attachment.global_id + "." + attachmentExt;

		File fAttachment = new File(attachmentPath);
		Log.d("MyLOg", "fear attachement id: " + attachment.global_id + " fileExt: " + attachmentExt);
		try
		{
			// With this JVM-wide property set to false, HttpURLConnection stops reusing persistent
			// connections for every later request in the process.
			System.setProperty("http.keepAlive", "false");
			if (dbOperation == null)
			{
				dbOperation = App.getDBOperation();
			}
			if (!dbOperation.isOpenDBConnection())
			{
				dbOperation.openDBConnection();
			}
			Log.d("MyLOg", "Mime-type: " + attachmentExt + " display name: " + attachment.display_name);
            if (attachmentExt == null) {
                final String attachmentMime = attachment.mime;
                Handler mainHandler = new Handler(context.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Crashlytics.log("UNSUPPORTED_MIME-TYPE_EXCEPTION mime-type: \"" + attachmentMime + "\", not supported. Please add to support list");
                    }
                });
                // Throwing here jumps to the catch at the end of the method, which logs and prints
                // the exception, so the row write and the queueing are both skipped.
                throw new SQLDataException("UNSUPPORTED_MIME_TYPE");
            }
			String attachmentFileName = noteGlobalId + "_" + attachment.global_id + "." + attachmentExt;
			// The file name is built from the two server ids. A "/" in either id could point the
			// path outside the attachment folder, so such names are dropped.
			if (!isPlainFileName(attachmentFileName))
			{
				Log.d("MyLOg", "attachment file name rejected: " + attachmentFileName);
				return;
			}
			attachmentPath = Account.getUserAttachementPhotoFolderPath() + attachmentFileName;

			ContentValues values = new ContentValues();
			values.put("parent_id", noteGlobalId);
			values.put("global_id", attachment.global_id);
			values.put("date_added", "" + DateTime.getCurrentTimeInSeconds());
			values.put("location", attachment.location);
			values.put("loc_path", "file://" + attachmentPath);
			values.put("type", attachment.type);
			values.put("type_extra", attachment.type_extra);
			values.put("size", attachment.size);
			values.put("format", attachment.mime);
			values.put("in_list", attachment.in_list);
			values.put("display_name", attachment.display_name);
			values.put("unique_user_name", Account.UNIQUE_USER_NAME);
			dbOperation.updateAttach(values, SyncLog.DELETE);
			Runtime.getRuntime().gc();

			// Only missing files are queued; the database row is written either way. The map gets
			// the server location as key and the local path as value.
			if (!fAttachment.exists())
			{
				if (isPrioritySync)
				{
					AttachmentsForDownload.putPrioritySyncAttachment(attachment.location, attachmentPath);
				}
				else
				{
					AttachmentsForDownload.putFullSyncAttachment(attachment.location, attachmentPath);

				}
			}
		}
		catch (SQLDataException  e)
		{
			Log.d("MyLog", "SQLDataException e errorCOde: " + e.getErrorCode());
			e.printStackTrace();
		}
	}

	// Downloads the attachment synchronously and returns its local "file://" path
	private String downloadAttachment(boolean isPrioritySync, final String noteGlobalId, final FullSyncResponseObject.Body.Note.Attachement attachement)
	{
		System.setProperty("http.keepAlive", "false");

		SupportPreviewAttachment supportAttachment = new SupportPreviewAttachment();
		// Uses the preview extension table, which is separate from the SupportAttachment table
		// used for queued attachments, so the same mime type may map to different file names in
		// the two paths.
		String attachmentExt = supportAttachment.getPreviewFileExtension(attachement.mime);

		String firstLoadedImagePath = null;
		Log.d("MyLOg", "attachment.ext = " + attachmentExt);

        if(attachmentExt == null){
            final String attachmentMime = attachement.mime;
            Handler mainHandler = new Handler(context.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Crashlytics.log("noteGlobalId: \"" + noteGlobalId + "\", attachmentGlobalId: " + "\"" + attachement.global_id
                            + "\",attachement.getMime() from server: \"" + attachmentMime
                            + "\" attachmentFormat can't be null");
                }
            });
            return null;
		}

		String attachmentFileName = noteGlobalId + "_" + attachement.global_id + "." + attachmentExt;
		if (!isPlainFileName(attachmentFileName))
		{
			Log.d("MyLOg", "attachment file name rejected: " + attachmentFileName);
			return null;
		}
		String attachmentPath = Account.getUserAttachementPhotoFolderPath() + attachmentFileName;
		File fAttachement = new File(attachmentPath);
		if (fAttachement.exists())
		{
			firstLoadedImagePath = "file://" + attachmentPath;
		}
		else
		{
			try
			{
				URL url = new URL(attachement.location);
				HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
				urlc.setDoInput(true);
				// The 15 second limit covers connecting and each read.
				urlc.setConnectTimeout(15000);
				urlc.setReadTimeout(15000);
				urlc.connect();

				// The whole response is buffered in memory before anything is written to disk.
				// read returns -1 at the end of the stream, and the > 0 test ends the loop on 0 as
				// well.
				InputStream in = urlc.getInputStream();
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int len = 0;
				while ((len = in.read(buffer)) > 0)
				{
					bos.write(buffer, 0, len);
				}
				bos.close();
				in.close();
				urlc.disconnect();
				byte[] response = bos.toByteArray();
				// The file is written only after the download finished, so a failed read leaves no
				// partial file and no database row.
				FileOutputStream fos = new FileOutputStream(attachmentPath);
				fos.write(response);
				fos.close();

				ContentValues values = new ContentValues();
				values.put("parent_id", noteGlobalId);
				values.put("global_id", attachement.global_id);
				values.put("date_added", "" + DateTime.getCurrentTimeInSeconds());
				values.put("location", attachement.location);
				values.put("loc_path", "file://" + attachmentPath);
				values.put("type", attachement.type);
				values.put("type_extra", attachement.type_extra);
				values.put("size", attachement.size);
				Log.d("MyMime", "mime-type: "+attachement.mime);
				values.put("format", attachement.mime);
				values.put("in_list", attachement.in_list);
				values.put("display_name", attachement.display_name);
				values.put("unique_user_name", Account.UNIQUE_USER_NAME);
				if (dbOperation == null)
				{
					dbOperation = App.getDBOperation();
				}
				if (!dbOperation.isOpenDBConnection())
				{
					dbOperation.openDBConnection();
				}
				dbOperation.updateAttach(values, SyncLog.DELETE);
				Runtime.getRuntime().gc();
			}
			catch (EOFException e)
			{
				return "";
			}
			catch (MalformedURLException e)
			{
				e.printStackTrace();
				return null;
			}
			catch (IOException e)
			{
				e.printStackTrace();
				return null;
			}
			// Reached only after both the file write and the row update succeeded.
			firstLoadedImagePath = "file://" + attachmentPath;
		}

		return firstLoadedImagePath;
	}

	// A file name must not contain directory separators so it stays inside the attachment folder
	private static boolean isPlainFileName(String fileName)
	{
		// On Android File.separatorChar is also '/', so the second test adds a check only on
		// platforms with a different separator. For example, "n1_a2.jpg" passes and "n1_../a2.jpg"
		// is rejected.
		return fileName.indexOf('/') < 0 && fileName.indexOf(File.separatorChar) < 0;
	}

}
