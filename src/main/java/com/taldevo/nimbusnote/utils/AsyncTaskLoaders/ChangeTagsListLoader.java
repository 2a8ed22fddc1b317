/*
 * Loads every tag from the database on a background thread and marks as checked the ones the given
 * note already carries. The database connection is opened on demand before each of the two
 * queries. The checked flags are set in place on the list that getAllTags returns.
 */
package com.taldevo.nimbusnote.utils.AsyncTaskLoaders;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.db.DBOperation;
import com.taldevo.nimbusnote.utils.ChangeTagItem;

import java.util.ArrayList;

public class ChangeTagsListLoader extends AsyncTaskLoader<ArrayList<ChangeTagItem>> {
    private ArrayList<ChangeTagItem> tags;
    private DBOperation dbOperation;
    private String noteGlobalId;
    /**
     * The database helper is fetched here, and fetched again in loadInBackground if this returned
     * null.
     */
    public ChangeTagsListLoader(Context context, String nodeGlobalId) {
        super(context);
        noteGlobalId = nodeGlobalId;
        dbOperation = App.getDBOperation();

    }

    @Override
    public ArrayList<ChangeTagItem> loadInBackground() {

        if(dbOperation == null)
            dbOperation = App.getDBOperation();
        if(!dbOperation.isOpenDBConnection()) dbOperation.openDBConnection();
        tags = dbOperation.getAllTags();

        if(dbOperation == null)
            dbOperation = App.getDBOperation();
        if(!dbOperation.isOpenDBConnection()) dbOperation.openDBConnection();
        String[] noteTags = dbOperation.getNoteTags(noteGlobalId);

        // If either query returns null, no tag is marked; a null tag list is returned as it is.
        if(noteTags != null && tags != null) {
            for (int i = 0; i < noteTags.length; i++) {
                String tag = noteTags[i];
                // The inner loop keeps scanning after a match, so every entry with that name gets
                // checked; 3 note tags against 20 tags make 60 comparisons.
                for (int j = 0; j < tags.size(); j++) {
                    if (tag.equals(tags.get(j).getTagName())) {
                        ChangeTagItem tagItem = tags.get(j);
                        tagItem.setTagChecked(true);
                        tags.set(j, tagItem);
                    }
                }
            }
        }

        return tags;
    }
}
