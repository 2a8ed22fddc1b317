/*
 * Loads the notes of one folder and tag on a background thread, turning each database row into a
 * Note and sorting the result. loadInBackground gets the shared database helper from App, opens
 * its connection if needed, queries the note list, walks the cursor row by row, skips the excluded
 * note, closes the cursor and then calls sort, which picks a comparator from the note sort setting
 * held in Account. Database and cursor errors end the load early and return whatever rows were
 * already built. A note passed to setExcludedNote is left out of the loads that run afterwards.
 */
package com.taldevo.nimbusnote.material.v3.utils.loaders;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.StaleDataException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteMisuseException;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.taldevo.nimbusnote.account.Account;
import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.db.DBOperation;
import com.taldevo.nimbusnote.material.v3.models.beans.Note;
import com.taldevo.nimbusnote.material.v3.utils.comparators.NoteSort19Comparator;
import com.taldevo.nimbusnote.material.v3.utils.comparators.NoteSort91Comparator;
import com.taldevo.nimbusnote.material.v3.utils.comparators.NoteSortAZComparator;
import com.taldevo.nimbusnote.material.v3.utils.comparators.NoteSortReminderComparator;
import com.taldevo.nimbusnote.material.v3.utils.comparators.NoteSortTodoComparator;
import com.taldevo.nimbusnote.material.v3.utils.comparators.NoteSortZAComparator;
import com.taldevo.nimbusnote.utils.DateTime;
import com.taldevo.nimbusnote.utils.SortType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class NotesListLoader extends AsyncTaskLoader<ArrayList<Note>> {
    /**
     * Folder to list; the value "ALL_NOTES" skips the query in loadInBackground.
     */
    private String folderGlobalId;
    /**
     * Tag filter passed straight to getNoteList along with the folder id.
     */
    private String currentTag;
    /**
     * False unless the four-argument constructor sets it; when true, the date_updated value handed
     * to each Note becomes the result of DateTime.getDateFromSeconds, while date_updated_long
     * stays in milliseconds.
     */
    private boolean withNormalDate;
    /**
     * Taken from App on the first load and reused on later ones.
     */
    private DBOperation dbOperation;
    /**
     * Kept as a field across loads; a load that reads every row closes it at the end.
     */
    private Cursor cursor;
    /**
     * Replaced with a new list on each load, so a list already delivered is never changed
     * afterwards.
     */
    private ArrayList<Note> notes;
    /**
     * A row whose global_id equals this note's global id is left out of the list; null leaves
     * every row in.
     */
    private Note excludedNote;

    /**
     * Leaves withNormalDate false, so update dates stay as millisecond strings.
     */
    public NotesListLoader(Context context, String folderGlobalId, String searchTag) {
        super(context);
        this.folderGlobalId = folderGlobalId;
        this.currentTag = searchTag;
        notes = new ArrayList<>();
    }

    public NotesListLoader(Context context, String folderGlobalId, String searchTag, boolean withNormalDate) {
        super(context);
        this.folderGlobalId = folderGlobalId;
        this.currentTag = searchTag;
        this.withNormalDate = withNormalDate;
        notes = new ArrayList<>();
    }

    public void setExcludedNote(Note excludedNote) {
        this.excludedNote = excludedNote;
    }

    @Override
    public ArrayList<Note> loadInBackground() {
        // Replaced first so rows from an earlier load are not returned again.
        notes = new ArrayList<>();

        if (dbOperation == null) {
            dbOperation = App.getDBOperation();
        }

        // Reopened if closed, since every query below needs an open connection.
        if (!dbOperation.isOpenDBConnection()) {
            dbOperation.openDBConnection();
        }

        try {

            // Only a folder id other than "ALL_NOTES" (null included) issues a query; for
            // "ALL_NOTES" the cursor field keeps its earlier value, which is null on a first load,
            // giving an empty list.
            if (!(folderGlobalId != null && folderGlobalId.equals("ALL_NOTES"))) {
                cursor = dbOperation.getNoteList(folderGlobalId, currentTag, null);
                Log.d("Note", "In background notes widget list count folderId: " + folderGlobalId+" cursor.getCount(): "+cursor.getCount());
            }

                // An empty cursor or a failed moveToFirst skips row reading, so the result is an
                // empty list that still passes through sort.
                if ((cursor != null) && (cursor.getCount() > 0) && cursor.moveToFirst()) {
                       do {

                            String globalId = cursor.getString(cursor.getColumnIndex("global_id"));
                            String parentId = cursor.getString(cursor.getColumnIndex("parent_id"));
                            String date_added = cursor.getString(cursor.getColumnIndex("date_added"));
                            // The stored value is in seconds; multiplying by 1000 gives
                            // milliseconds as a string, e.g. "1500000000" becomes "1500000000000".
                            String date_updated = (Long.parseLong(cursor.getString(cursor.getColumnIndex("date_updated"))) * 1000) + "";
                            // The same millisecond string is kept separately, so it is unaffected
                            // by the formatting below and NoteSort91Comparator can compare it.
                            String date_updated_long = (Long.parseLong(cursor.getString(cursor.getColumnIndex("date_updated"))) * 1000) + "";
                            if (withNormalDate) {
                                date_updated = DateTime.getDateFromSeconds(date_updated);
                            }

                            String title = cursor.getString(cursor.getColumnIndex("title"));

                            String text_short = cursor.getString(cursor.getColumnIndex("short_text"));
                            String first_image = cursor.getString(cursor.getColumnIndex("first_image"));
                            // Boolean.parseBoolean gives true only for "true" in any letter case;
                            // null or any other text gives false.
                            boolean isDownloaded = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("is_downloaded")));
                            boolean isSynced = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("is_synced")));
                            boolean isHasMoreThanLimit = false;
                            // These flags need exactly "true" (case-sensitive); null or any other
                            // text leaves them false.
                            if (cursor.getString(cursor.getColumnIndex("is_most_open")) != null && cursor.getString(cursor.getColumnIndex("is_most_open")).equals("true")) {
                                isHasMoreThanLimit = true;
                            }

                            boolean isRemiderNote = false;
                            if (cursor.getString(cursor.getColumnIndex("reminder")) != null && cursor.getString(cursor.getColumnIndex("reminder")).equals("true")) {
                                isRemiderNote = true;
                            }

                            boolean isTempNote = false;
                            if (cursor.getString(cursor.getColumnIndex("note_temp")) != null && cursor.getString(cursor.getColumnIndex("note_temp")).equals("true")) {
                                isTempNote = true;
                            }

                            String locationLatitudeString = cursor.getString(cursor.getColumnIndex("location_lat"));
                            String locationLongitudeString = cursor.getString(cursor.getColumnIndex("location_lng"));

                            String role = cursor.getString(cursor.getColumnIndex("role"));

                            // A null or empty coordinate leaves 0; other text is parsed with
                            // Double.parseDouble.
                            double locationLatitude = 0;
                            if (locationLatitudeString != null && !locationLatitudeString.equals("")) {
                                locationLatitude = Double.parseDouble(locationLatitudeString);
                            }
                            double locationLongitude = 0;
                            if (locationLongitudeString != null && !locationLongitudeString.equals("")) {
                                locationLongitude = Double.parseDouble(locationLongitudeString);
                            }
                            String tags = cursor.getString(cursor.getColumnIndex("tags"));
                            int todoCount = cursor.getInt(cursor.getColumnIndex("todo_count"));
                            int attachmentCount = cursor.getInt(cursor.getColumnIndex("attachment"));

                            // A missing short text becomes an empty string before the Note is
                            // built.
                            if (text_short == null) {
                                text_short = "";
                            }

                            // Compared by global id, so the excluded note is matched even when it
                            // is a different Note object.
                            if ((excludedNote != null) && (excludedNote.getGlobalId().equals(globalId))) {
                                //do nothing
                            } else {
                                notes.add(new Note(globalId, parentId, date_added, date_updated, date_updated_long, title, text_short, first_image, tags, isDownloaded, todoCount, isSynced, locationLatitude, locationLongitude, role, isHasMoreThanLimit, isRemiderNote, attachmentCount, isTempNote));
                            }

                        } while (cursor.moveToNext());
                   }
            } catch (SQLiteMisuseException e) {
                // Each of these returning handlers hands back the rows built so far without
                // sorting them.
                e.printStackTrace();
                return notes;
            } catch (CursorIndexOutOfBoundsException e) {
                e.printStackTrace();
                return notes;
            } catch (IllegalStateException e) {
                e.printStackTrace();
                return notes;
            } catch (IllegalMonitorStateException e) {
                // Unlike the other handlers this one does not return, so the cursor is still
                // closed and the rows are sorted below.
                e.printStackTrace();
            } catch (StaleDataException e) {
                e.printStackTrace();
                return notes;
            } catch (SQLiteException e) {
                e.printStackTrace();
                return notes;
            }

            // The null check covers the "ALL_NOTES" case on a first load, where no cursor exists.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            // Sorting runs on the finished list, after the cursor is closed.
            sort();
            return notes;
        }


        /**
         * Chooses a comparator from Account.SORT_NOTE_TYPE and sorts notes in place;
         * Collections.sort is stable, so notes that compare equal keep their cursor order. A sort
         * type with no matching case leaves the list in cursor order.
         */
        private void sort() {
            Comparator<Note> comparator = null;

            switch (Account.SORT_NOTE_TYPE) {
                case SortType.SORT_AZ:
                    comparator = new NoteSortAZComparator();
                    break;
                case SortType.SORT_ZA:
                    comparator = new NoteSortZAComparator();
                    break;
                case SortType.SORT_19:
                    comparator = new NoteSort19Comparator();
                    break;
                case SortType.SORT_91:
                    comparator = new NoteSort91Comparator();
                    break;
                case SortType.SORT_REMINDERS:
                    comparator = new NoteSortReminderComparator();
                    break;
                case SortType.SORT_TODO_LISTS:
                    comparator = new NoteSortTodoComparator();
                    break;
            }

            if (notes != null && comparator != null) {
                Collections.sort(notes, comparator);
            }
        }



}
