package com.taldevo.nimbusnote.material.v3.utils.search_engines.folders;

import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.utils.AsyncTaskLoaders.FolderListLoader;
import com.taldevo.nimbusnote.utils.list.GroupItem;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Finds the user's folders whose title holds the query, ignoring case, at any depth, in the order
 * of the folder tree. Each found folder keeps its sub-folders.
 */
class SearchManager {

    /**
     * Never returns null; an empty list means no matches.
     */
    public ArrayList<GroupItem> search(String query) throws UnsupportedEncodingException {
        ArrayList<GroupItem> folders = new ArrayList<>();
        ArrayList<GroupItem> rootFolders = new FolderListLoader(App.getGlobalAppContext(), true).loadInBackground();
        addMatching(rootFolders, query.trim().toLowerCase(), folders);
        return folders;
    }

    private void addMatching(ArrayList<GroupItem> items, String query, ArrayList<GroupItem> folders) {
        for (GroupItem item : items) {
            String title = item.getGroupFolder().getTitle();
            if (title != null && title.toLowerCase().contains(query)) {
                folders.add(item);
            }
            addMatching(item.getSubFolders(), query, folders);
        }
    }
}
