/*
 * Lightweight hierarchy node holding a folder's global id, title and creation date, keyed in the
 * hierarchy by that global id. It is built from bare values through create, where dateAdded stays
 * 0, or copied from a stored FolderObj.
 */
package com.taldevo.nimbusnote.material.v4.adapters.beans;

import ablack13.hierarchy_adapter.HierarchyItem;

import com.taldevo.nimbusnote.material.v4.db.tables.FolderObj;

public class FolderToolbarObj extends HierarchyItem {

    public String globalId;
    public String title;
    public long dateAdded;

    public FolderToolbarObj(String key, int level, String... parentalKeys) {
        super(key, level, parentalKeys);
    }

    public static FolderToolbarObj create(String title, int level, String globalId, String... parentId){
        FolderToolbarObj obj = new FolderToolbarObj(globalId, level, parentId);
        obj.globalId = globalId;
        obj.title = title;
        return obj;
    }

    /**
     * Returns null when folderObj is null, so callers must check the result.
     */
    public static FolderToolbarObj convertFromFolderObj(FolderObj folderObj, int level, String... parentIds){
        FolderToolbarObj res = null;
        if(folderObj != null) {
            res = new FolderToolbarObj(folderObj.realmGet$globalId(), level, parentIds);
            res.globalId = folderObj.realmGet$globalId();
            res.title = folderObj.getTitle();
            res.dateAdded = folderObj.realmGet$dateAdded();
        }
        return res;
    }

}
