package com.taldevo.nimbusnote.utils.AsyncTaskLoaders;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;

import com.taldevo.nimbusnote.application.App;
import co.lorretia.note.db.DBHelper;
import com.taldevo.nimbusnote.db.DBOperation;
import com.taldevo.nimbusnote.utils.list.FolderListItem;
import com.taldevo.nimbusnote.utils.list.GroupItem;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Loads the user's folders as a tree under "root". As groups it gives the top folders as GroupItems,
 * each holding its sub-folders; otherwise a flat list of FolderListItems in tree order, each with
 * its depth, headed by the current folder when one is given and not kept in place. An excluded
 * folder is left out with everything under it.
 */
public class FolderListLoader extends AsyncTaskLoader<ArrayList> {

    private static final String ROOT = "root";

    private final boolean asGroups;
    private final String currentFolder;
    private final boolean currentFolderInPlace;
    private String excludedFolderGlobalId;

    public FolderListLoader(Context context, boolean asGroups) {
        super(context);
        this.asGroups = asGroups;
        this.currentFolder = null;
        this.currentFolderInPlace = false;
    }

    public FolderListLoader(String currentFolder, Context context) {
        this(currentFolder, context, false);
    }

    /**
     * With currentFolderInPlace the current folder only stands at its place in the tree (the
     * widgets' folder lists mark it there) instead of also heading the list.
     */
    public FolderListLoader(String currentFolder, Context context, boolean currentFolderInPlace) {
        super(context);
        this.asGroups = false;
        this.currentFolder = currentFolder;
        this.currentFolderInPlace = currentFolderInPlace;
    }

    public void setExcludedFolderGlobalId(String excludedFolderGlobalId) {
        this.excludedFolderGlobalId = excludedFolderGlobalId;
    }

    @Override
    public ArrayList loadInBackground() {
        DBOperation dbOperation = App.getDBOperation();
        if (!dbOperation.isOpenDBConnection()) {
            dbOperation.openDBConnection();
        }
        // Each folder's row, keyed by global id, and the global ids of each parent's children.
        HashMap<String, String[]> rows = new HashMap<>();
        HashMap<String, ArrayList<String>> children = new HashMap<>();
        Cursor cursor = dbOperation.getCursorWithFoldersList();
        while (cursor.moveToNext()) {
            String globalId = cursor.getString(cursor.getColumnIndex(DBHelper.FOLDER_GLOBAL_ID));
            String parentId = cursor.getString(cursor.getColumnIndex(DBHelper.FOLDER_PARENT_ID));
            if (parentId == null || parentId.isEmpty()) {
                parentId = ROOT;
            }
            rows.put(globalId, new String[]{
                    cursor.getString(cursor.getColumnIndex(DBHelper.FOLDER_ID)), parentId,
                    cursor.getString(cursor.getColumnIndex(DBHelper.FOLDER_TITLE)),
                    cursor.getString(cursor.getColumnIndex("notes_count")),
                    cursor.getString(cursor.getColumnIndex(DBHelper.FOLDER_DATE_ADDED)),
                    cursor.getString(cursor.getColumnIndex(DBHelper.FOLDER_DATE_UPDATED))});
            if (!children.containsKey(parentId)) {
                children.put(parentId, new ArrayList<String>());
            }
            children.get(parentId).add(globalId);
        }
        cursor.close();
        // A folder whose parent is gone stands at the top.
        for (String globalId : rows.keySet()) {
            String parentId = rows.get(globalId)[1];
            if (!ROOT.equals(parentId) && !rows.containsKey(parentId)) {
                children.get(parentId).remove(globalId);
                rows.get(globalId)[1] = ROOT;
                if (!children.containsKey(ROOT)) {
                    children.put(ROOT, new ArrayList<String>());
                }
                children.get(ROOT).add(globalId);
            }
        }

        ArrayList<GroupItem> groups = new ArrayList<>();
        ArrayList<FolderListItem> flat = new ArrayList<>();
        add(ROOT, 0, null, rows, children, groups, flat);
        if (asGroups) {
            return groups;
        }
        if (currentFolder != null && !currentFolderInPlace) {
            for (FolderListItem item : flat) {
                if (currentFolder.equals(item.getGlobalId())) {
                    flat.add(0, item);
                    break;
                }
            }
        }
        return flat;
    }

    private void add(String parentId, int level, GroupItem parent, HashMap<String, String[]> rows,
                     HashMap<String, ArrayList<String>> children, ArrayList<GroupItem> groups,
                     ArrayList<FolderListItem> flat) {
        ArrayList<String> ids = children.get(parentId);
        if (ids == null) {
            return;
        }
        for (String globalId : ids) {
            if (globalId.equals(excludedFolderGlobalId)) {
                continue;
            }
            String[] row = rows.get(globalId);
            FolderListItem item = new FolderListItem(Integer.parseInt(row[0]), globalId, row[1], row[2], row[3],
                    row[4], row[5], level);
            GroupItem group = new GroupItem(item);
            flat.add(item);
            if (parent != null) {
                parent.getSubFolders().add(group);
            } else {
                groups.add(group);
            }
            add(globalId, level + 1, group, rows, children, groups, flat);
        }
    }
}
