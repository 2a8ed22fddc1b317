/*
 * Loads every tag from the database on a background thread, with each tag's note count, drops the
 * excluded tag, sorts the rest by the tag sort setting in Account and, when a current tag was
 * given, puts it at the top. The cursor is closed in a finally block, so it is released even when
 * reading throws. getTagSize runs one extra count query per tag through the dbOperation field.
 */
package com.taldevo.nimbusnote.material.v3.utils.loaders;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;

import com.taldevo.nimbusnote.account.Account;
import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.db.DBOperation;
import com.taldevo.nimbusnote.material.v3.utils.comparators.TagSort19Comparator;
import com.taldevo.nimbusnote.material.v3.utils.comparators.TagSort91Comparator;
import com.taldevo.nimbusnote.material.v3.utils.comparators.TagSortAZComparator;
import com.taldevo.nimbusnote.material.v3.utils.comparators.TagSortZAComparator;
import com.taldevo.nimbusnote.utils.TagListItem;
import com.taldevo.nimbusnote.utils.SortType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class TagsListLoader extends AsyncTaskLoader<ArrayList<TagListItem>> {

    private String currentTag;
    private DBOperation dbOperation;
    /**
     * Title to leave out, matched by exact case-sensitive equals; null leaves every tag in.
     */
    private String excludedTag;

    public TagsListLoader(String currentTag, Context context) {
        super(context);
        this.currentTag = currentTag;
        // Used by getTagSize; loadInBackground fetches its own reference from App.
        dbOperation = App.getDBOperation();
    }

    public void setExcludedTag(String tag) {
        excludedTag = tag;
    }

    @Override
    public ArrayList<TagListItem> loadInBackground() {
        ArrayList<TagListItem> tags = new ArrayList<>();
        Cursor cursor = null;

        DBOperation dbOperation = App.getDBOperation();

        if (!dbOperation.isOpenDBConnection()) {
            dbOperation.openDBConnection();
        }

        try {

            cursor = dbOperation.getCursorWithTagsList();

            if ((cursor != null) && (cursor.getCount() > 0) && cursor.moveToFirst()) {


                if (!tags.isEmpty()) {
                    tags.clear();
                }

                do {
                    String id = cursor.getString(cursor.getColumnIndex("_id"));
                    String title = cursor.getString(cursor.getColumnIndex("title"));
                    String size = getTagSize(title);
                    String dateAdded = cursor.getString(cursor.getColumnIndex("date_added"));
                    String dateUpdated = cursor.getString(cursor.getColumnIndex("date_updated"));

                    if ((excludedTag != null) && (excludedTag).equals(title)) {
                        //do nothing
                    } else {
                        tags.add(new TagListItem(id, title, size, dateAdded, dateUpdated));
                    }
                }
                while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        // Sorting and the current-tag entry happen only when at least one tag was read; otherwise
        // the empty list is returned as is.
        if (tags.size() > 0) {
            try {
                Collections.sort(tags, getSortComparator());
            } catch (Exception e) {
                return new ArrayList<>();
            }
            if (currentTag != null) {
                // The current tag goes to index 0 after sorting, so it stays first whatever the
                // sort order; its id, size and dates are empty strings.
                tags.add(0, new TagListItem("", currentTag, "", "", ""));
            }
        }
        return tags;
    }

    /**
     * Reopens the connection if needed and returns the tag's count as a decimal string, e.g. 7
     * becomes "7".
     */
    private String getTagSize(String tag) {
        if (!dbOperation.isOpenDBConnection()) {
            dbOperation.openDBConnection();
        }
        return dbOperation.getTagCount(tag) + "";
    }

    /**
     * Returns null for a sort type with no matching case.
     */
    private Comparator<TagListItem> getSortComparator() {
        Comparator<TagListItem> comparator = null;

        switch (Account.SORT_TAG_TYPE) {
            case SortType.SORT_AZ:
                comparator = new TagSortAZComparator();
                break;
            case SortType.SORT_ZA:
                comparator = new TagSortZAComparator();
                break;
            case SortType.SORT_19:
                comparator = new TagSort19Comparator();
                break;
            case SortType.SORT_91:
                comparator = new TagSort91Comparator();
                break;
        }

        return comparator;
    }
}
