/*
 * Holds one note's row data as a plain serializable bean and moves it between that bean and the
 * local database. fromCursor turns an already positioned cursor row into a Note. getNote looks a
 * note up by global id through App.getDBOperation(), builds it with fromCursor and closes the
 * cursor. getNoteTodos, addTodos and deleteTodos read, write and remove a note's to-do items
 * through the same database helper. The deprecated constructors fill in defaults and chain down to
 * the twenty-argument one, which is the only constructor that assigns fields. Callers must handle
 * a null result from fromCursor or getNote, which means the row was missing or could not be
 * parsed.
 */
package com.taldevo.nimbusnote.material.v3.models.beans;

import android.content.ContentValues;
import android.database.Cursor;

import com.taldevo.nimbusnote.account.Account;
import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.utils.DateTime;
import com.taldevo.nimbusnote.utils.TodoListItem;
import com.taldevo.nimbusnote.synchronization.SyncLog;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Implements Cloneable so that clone() can use Object.clone's field-by-field copy.
 */
public class Note implements Serializable, Cloneable {
    /**
     * Dates are kept as strings: when fromCursor builds a note, date_updated and date_updated_long
     * hold the same millisecond text, and date_added keeps the column text unchanged.
     */
    private String globalId, parentId, date_added, date_updated, date_updated_long, title,
            text, attachment, tags, role;
    private boolean isDownloaded, isSynced, isMoreThanLimit, hasReminder, isTemp;
    private int todoCount, attachmentCount;
    /**
     * Stay 0 when the stored coordinate text is null or empty, so a note without stored
     * coordinates reads as 0,0.
     */
    private double latitude, longitude;
    /**
     * Null rather than empty, because fromCursor turns an empty stored label into null.
     */
    private String reminderLabel;

    public Note() {
    }

    @Deprecated
    public Note(String globalId, String parentId, String date_added,
                String date_updated, String title, String text, String attachment,
                String tags, boolean isDownloaded, int todoCount, boolean isSynced,
                double latitude, double longitude, String role, boolean isMoreThanLimit,
                boolean hasReminder, int attachementsCount) {
        // Passes date_updated twice, so date_updated_long takes the same value as date_updated.
        this(globalId, parentId, date_added, date_updated, date_updated, title, text,
                attachment, tags, isDownloaded, todoCount, isSynced, latitude, longitude,
                role, isMoreThanLimit, hasReminder, attachementsCount);
    }

    @Deprecated
    public Note(String globalId, String parentId, String date_added, String date_updated,
                String date_updated_long, String title, String text, String attachment,
                String tags, boolean isDownloaded, int todoCount, boolean isSynced,
                double latitude, double longitude, String role, boolean isMoreThanLimit,
                boolean hasReminder, int attachementsCount) {
        // Sets isTemp to false by default.
        this (globalId, parentId, date_added, date_updated, date_updated_long, title, text,
                attachment, tags, isDownloaded, todoCount, isSynced, latitude, longitude,
                role, isMoreThanLimit, hasReminder, attachementsCount, false);
    }

    @Deprecated
    public Note(String globalId, String parentId, String date_added, String date_updated,
                String date_updated_long, String title, String text, String attachment,
                String tags, boolean isDownloaded, int todoCount, boolean isSynced,
                double latitude, double longitude, String role, boolean isMoreThanLimit,
                boolean hasReminder, int attachementsCount, boolean isTemp) {
        // Sets reminderLabel to null by default.
        this(globalId, parentId, date_added, date_updated, date_updated_long, title, text,
                attachment, tags, isDownloaded, todoCount, isSynced, latitude, longitude,
                role, isMoreThanLimit, hasReminder, attachementsCount, isTemp, null);
    }

    public Note(String globalId, String parentId, String date_added, String date_updated,
                String date_updated_long, String title, String text, String attachment,
                String tags, boolean isDownloaded, int todoCount, boolean isSynced,
                double latitude, double longitude, String role, boolean isMoreThanLimit,
                boolean hasReminder, int attachementsCount, boolean isTemp, String reminderLabel) {

        this.globalId = globalId;
        this.parentId = parentId;
        this.date_added = date_added;
        this.date_updated = date_updated;
        this.date_updated_long = date_updated_long;
        this.title = title;
        this.text = text;
        this.attachment = attachment;
        this.tags = tags;
        this.isDownloaded = isDownloaded;
        this.isSynced = isSynced;
        this.todoCount = todoCount;
        this.latitude = latitude;
        this.longitude = longitude;
        this.role = role;
        this.isMoreThanLimit = isMoreThanLimit;
        this.hasReminder = hasReminder;
        this.attachmentCount = attachementsCount;
        this.isTemp = isTemp;
        this.reminderLabel = reminderLabel;
    }

    public String getGlobalId() {
        return globalId;
    }

    public String getParentId() {
        return parentId;
    }

    public String getDate_added() {
        return date_added;
    }

    public String getDate_updated() {
        return date_updated;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getAttachment() {
        return attachment;
    }

    public String getTags() {
        return tags;
    }

    public boolean isDownloaded() {
        return isDownloaded;
    }

    public int getTodoCount() {
        return todoCount;
    }

    public boolean isSynced() {
        return isSynced;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getDate_updated_long() {
        return date_updated_long;
    }

    public void setDate_updated_long(String date_updated_long) {
        this.date_updated_long = date_updated_long;
    }

    public String getRole() {
        return role;
    }

    public boolean isMoreThanLimit() {
        return isMoreThanLimit;
    }

    public boolean isHasReminder() {
        return hasReminder;
    }

    public int getAttachmentCount() {
        return attachmentCount;
    }

    public void setGlobalId(String globalId) {
        this.globalId = globalId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setDate_added(String date_added) {
        this.date_added = date_added;
    }

    public void setDate_updated(String date_updated) {
        this.date_updated = date_updated;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setIsDownloaded(boolean isDownloaded) {
        this.isDownloaded = isDownloaded;
    }

    public void setIsSynced(boolean isSynced) {
        this.isSynced = isSynced;
    }

    public void setTodoCount(int todoCount) {
        this.todoCount = todoCount;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setIsMoreThanLimit(boolean isMoreThanLimit) {
        this.isMoreThanLimit = isMoreThanLimit;
    }

    public void setHasReminder(boolean hasReminder) {
        this.hasReminder = hasReminder;
    }

    public void setAttachmentCount(int attachmentCount) {
        this.attachmentCount = attachmentCount;
    }

    public boolean isTemp() {
        return isTemp;
    }

    public void setIsTemp(boolean isTemp) {
        this.isTemp = isTemp;
    }

    public String getReminderLabel() {
        return reminderLabel;
    }

    public void setReminderLabel(String reminderLabel) {
        this.reminderLabel = reminderLabel;
    }

    @Override
    public Note clone() throws CloneNotSupportedException {
        return (Note) super.clone();
    }

    /**
     * Reads the cursor's current row, which the caller must already have positioned; this method
     * neither moves nor closes the cursor. It returns null when date_updated is null or not a
     * whole number, or when a coordinate is non-numeric, because only NumberFormatException is
     * caught.
     */
    public static Note fromCursor(Cursor cursor) {
        Note note = null;
        try {
            String globalId = cursor.getString(cursor.getColumnIndex("global_id"));
            String parentId = cursor.getString(cursor.getColumnIndex("parent_id"));
            String date_added = cursor.getString(cursor.getColumnIndex("date_added"));
            // stored in seconds, exposed in milliseconds
            String date_updated_long = "" + Long.parseLong(cursor.getString(cursor.getColumnIndex(
                    "date_updated"))) * 1000;
            // date_updated gets the same string as date_updated_long; for example, a stored "1500"
            // becomes "1500000" in both.
            String date_updated = "" + date_updated_long;
            String title = cursor.getString(cursor.getColumnIndex("title"));
            String text_short = cursor.getString(cursor.getColumnIndex("short_text"));
            String firstImage = cursor.getString(cursor.getColumnIndex("first_image"));
            // Boolean.parseBoolean accepts "true" in any letter case and treats null as false,
            // whereas the three flags below match exactly "true" and check for null first so that
            // equals is never called on null.
            boolean isDownloaded = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex(
                    "is_downloaded")));
            boolean isSynced = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex(
                    "is_synced")));
            boolean isMoreThanLimit = cursor.getString(cursor.getColumnIndex(
                    "is_most_open")) != null &&
                    cursor.getString(cursor.getColumnIndex("is_most_open"))
                    .equals("true");
            boolean isHasReminder = cursor.getString(cursor.getColumnIndex(
                    "reminder")) != null &&
                    cursor.getString(cursor.getColumnIndex("reminder"))
                            .equals("true");
            String reminderLabel = cursor.getString(cursor.getColumnIndex("reminder_label"));
            // Turns an empty label into null so callers only have to test for one case.
            reminderLabel =  reminderLabel == null || reminderLabel.equals("") ? null : reminderLabel;
            boolean isNoteTemp = cursor.getString(cursor.getColumnIndex("note_temp"))
                    != null && cursor.getString(cursor.getColumnIndex("note_temp")).equals("true");
            String strLatitude = cursor.getString(cursor.getColumnIndex("location_lat"));
            String strLongitude = cursor.getString(cursor.getColumnIndex("location_lng"));
            String role = cursor.getString(cursor.getColumnIndex("role"));

            // The 0 defaults are kept when the text is null or empty; any other non-numeric text
            // throws NumberFormatException, and the method returns null.
            double latitude = 0;
            double longitude = 0;
            if (strLatitude != null && !strLatitude.equals("")) {
                latitude = Double.parseDouble(strLatitude);
            }

            if (strLongitude != null && !strLongitude.equals("")) {
                longitude = Double.parseDouble(strLongitude);
            }

            String tags = cursor.getString(cursor.getColumnIndex("tags"));
            int todoCount = cursor.getInt(cursor.getColumnIndex("todo_count"));
            // The integer "attachment" column becomes the attachment count, while the attachment
            // string field is filled from first_image.
            int attachementsCount = cursor.getInt(cursor.getColumnIndex("attachment"));

            // text is never null on a Note built here; a missing short_text becomes an empty
            // string.
            if (text_short == null) {
                text_short = "";
            }

            // The text field receives the short_text column value.
            note = new Note(globalId, parentId, date_added, date_updated, date_updated_long,
                    title, text_short, firstImage, tags, isDownloaded, todoCount,
                    isSynced, latitude, longitude, role, isMoreThanLimit,  isHasReminder,
                    attachementsCount, isNoteTemp, reminderLabel);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return note;
    }

    /**
     * Returns null for a null id, a null or empty cursor, or a row that fromCursor cannot parse;
     * when several rows match, only the first is read.
     */
    public static Note getNote(String noteGlobalId) {
        if (noteGlobalId == null) {
            return null;
        }

        Note note = null;

        Cursor cursor = App.getDBOperation().getNoteCursor(noteGlobalId);
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            note = Note.fromCursor(cursor);

        }

        // Closes the cursor on both the found and the not-found paths before returning.
        if (cursor != null && ! cursor.isClosed()) {
            cursor.close();
        }

        return note;
    }

    public static ArrayList<TodoListItem> getNoteTodos(String noteGlobalId) {
        ArrayList<TodoListItem> todoListItems = new ArrayList<>();
        Cursor cursor = App.getDBOperation().getNoteTodoByNoteGlobalId(noteGlobalId);
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
                String note_gl_id = cursor.getString(cursor.getColumnIndex("global_id"));
                String label = cursor.getString(cursor.getColumnIndex("label"));
                // checked is stored as text, matching addTodos, which writes String.valueOf of the
                // boolean, so "true" and "false" read back as the same value.
                boolean checked = Boolean.parseBoolean(cursor.getString(cursor
                        .getColumnIndex("checked")));
                // The column name date_addded matches the key that addTodos writes.
                String dateAdded = cursor.getString(cursor.getColumnIndex("date_addded"));
                String parent_id = cursor.getString(cursor.getColumnIndex("parent_id"));
                todoListItems.add(new TodoListItem(note_gl_id, label, checked, dateAdded, parent_id));
            } while (cursor.moveToNext());
        }

        if (cursor != null && ! cursor.isClosed()) {
            cursor.close();
        }

        return todoListItems;
    }

    public static void deleteTodos(String noteGlobalId) {
        // Hands removal of all to-do rows for this note id to the database helper.
        App.getDBOperation().deleteTodos(noteGlobalId);
    }

    /**
     * A null or empty list does nothing; otherwise each item is written with its own updateTodo
     * call.
     */
    public static void addTodos(ArrayList<TodoListItem> todoListItems) {
        // One ContentValues object is reused, and clear() at the start of each pass keeps keys
        // from the previous item out of the next write.
        ContentValues cv = new ContentValues();
        if (todoListItems != null && todoListItems.size() > 0) {
            for (TodoListItem todoListItem : todoListItems) {
                cv.clear();
                cv.put("global_id", todoListItem.getGlobalId());
                cv.put("parent_id", todoListItem.getParentId());
                // Stores the time of this write in seconds, not any date the item carries.
                cv.put("date_addded", DateTime.getCurrentTimeInSeconds());
                cv.put("label", todoListItem.getLabel());
                cv.put("checked", String.valueOf(todoListItem.isChecked()));
                // Tags the row with the value of Account.UNIQUE_USER_NAME at the time of the
                // write.
                cv.put("unique_user_name", Account.UNIQUE_USER_NAME);
                App.getDBOperation().updateTodo(cv, SyncLog.WRITE_FALSE);
            }
        }
    }
}
