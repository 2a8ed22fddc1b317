/*
 * Reads tags matching a query from the shared DBOperation, builds a TagListItem for each row with
 * the count from getTagCount as its size, and sorts the list by the order set in
 * Account.SORT_TAG_TYPE. The database connection is opened on demand before each query. A misuse
 * or illegal-state error while reading triggers one full retry, guarded by the retrying flag.
 */
package com.taldevo.nimbusnote.material.v3.utils.search_engines.tags;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteMisuseException;
import android.util.Log;

import com.taldevo.nimbusnote.account.Account;
import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.db.DBOperation;
import com.taldevo.nimbusnote.material.v3.utils.comparators.TagSort19Comparator;
import com.taldevo.nimbusnote.material.v3.utils.comparators.TagSort91Comparator;
import com.taldevo.nimbusnote.material.v3.utils.comparators.TagSortAZComparator;
import com.taldevo.nimbusnote.material.v3.utils.comparators.TagSortZAComparator;
import com.taldevo.nimbusnote.utils.TagListItem;
import com.taldevo.nimbusnote.utils.SortType;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

class SearchManager {

    /**
     * Result list of the current search, replaced by a new list on every call, including a retry.
     */
    private ArrayList<TagListItem> tags;

    /**
     * True only while the single retry runs, so a failure inside the retry does not recurse again.
     */
    private boolean retrying;

    /**
     * The throws clause is needed for SearchCore's catch of UnsupportedEncodingException to
     * compile; getSearchTags itself throws no checked exception.
     */
    public ArrayList<TagListItem> search(String query) throws UnsupportedEncodingException {
        return getSearchTags(query);
    }

    private ArrayList<TagListItem> getSearchTags(String query) {
        Log.d("Folder", "In background");
        tags = new ArrayList<>();
        tags.clear();
        DBOperation dbOperation = App.getDBOperation();
        if (!dbOperation.isOpenDBConnection()) {
            dbOperation.openDBConnection();
        }
        Cursor cursor = null;
        try {
            try {
                // An IllegalMonitorStateException here is logged and leaves cursor null, which
                // yields an empty list.
                cursor = dbOperation.getSearchTags(query);
            } catch (IllegalMonitorStateException e) {
                e.printStackTrace();
            }
            // The count check skips the loop when the result has no rows.
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(cursor.getColumnIndex("_id"));
                    String title = cursor.getString(cursor.getColumnIndex("title"));
                    // Runs a further database query for each row while this cursor is still open.
                    String size = getTagSize(title);
                    String dateAdded = cursor.getString(cursor.getColumnIndex("date_added"));
                    String dateUpdated = cursor.getString(cursor.getColumnIndex("date_updated"));

                    tags.add(new TagListItem(id, title, size, dateAdded, dateUpdated));
                } while (cursor.moveToNext());
            }
        } catch (SQLiteMisuseException | IllegalStateException e) {
            // Retries the whole search once from the start with the same query.
            if (!retrying) {
                // Closes the failed cursor before the retry opens a new one.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                retrying = true;
                try {
                    // The nested call replaces tags, so rows read before the failure are dropped;
                    // if it fails again, it logs and returns the rows it read up to that point.
                    return getSearchTags(query);
                } finally {
                    // Resetting the flag lets the next search retry once again.
                    retrying = false;
                }
            }
            e.printStackTrace();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        // Sorting is skipped for an empty list.
        if (tags.size() > 0)
            Collections.sort(tags, getSortComparator());

        return tags;
    }

    /**
     * Returns the count as text, so 4 becomes "4".
     */
    private String getTagSize(String title){
        DBOperation dbOperation = App.getDBOperation();
        if (!dbOperation.isOpenDBConnection()) {
            dbOperation.openDBConnection();
        }
        return dbOperation.getTagCount(title) + "";
    }

    /**
     * Picks the comparator matching the account's tag sort setting and returns null when the
     * setting matches none of the four types.
     */
    private Comparator<TagListItem> getSortComparator() {
        Comparator<TagListItem> comparator = null;
        switch (Account.SORT_TAG_TYPE) {
            case SortType.SORT_AZ: {
                comparator = new TagSortAZComparator();
                break;
            }
            case SortType.SORT_ZA: {
                comparator = new TagSortZAComparator();
                break;
            }
            case SortType.SORT_19: {
                comparator = new TagSort19Comparator();
                break;
            }
            case SortType.SORT_91: {
                comparator = new TagSort91Comparator();
                break;
            }
        }
        return comparator;
    }

}
