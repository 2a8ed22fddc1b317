/*
 * Lightweight hierarchy node that describes a folder for list display and selection, holding a
 * title, creation date and counts of subfolders and notes. Instances are built either from bare
 * values through create or copied from a stored FolderObj through convertFromFolderObj. In both
 * cases the folder's global id serves as the hierarchy key and as the selection id.
 */
package com.taldevo.nimbusnote.material.v4.adapters.beans;

import ablack13.hierarchy_adapter.HierarchyItem;

import co.lorretia.note.adapter.base.SelectionViewHolder;
import co.lorretia.note.db.tables.FolderObj;

public class FolderLiteObj extends HierarchyItem implements SelectionViewHolder.SelectionInfo {

    public String globalId;
    public String title;
    public long dateAdded;
    public long subfoldersCount;
    public long notesCount;
    public boolean isClicked;

    private FolderLiteObj(String key, int level, String... parentalKeys) {
        super(key, level, parentalKeys);
    }

    public static FolderLiteObj create(String title, int level, String globalId, String... parentId){
        FolderLiteObj obj = new FolderLiteObj(globalId, level, parentId);
        obj.globalId = globalId;
        obj.title = title;
        return obj;
    }

    /**
     * Returns null for a null folder; the two counts come from the caller and are not read from
     * the folder.
     */
    public static FolderLiteObj convertFromFolderObj(FolderObj folderObj, int level, long subfoldersCount, long notesCount, String... parentIds){
        FolderLiteObj res = null;
        if(folderObj != null) {
            res = new FolderLiteObj(folderObj.realmGet$globalId(), level, parentIds);
            res.globalId = folderObj.realmGet$globalId();
            res.title = folderObj.getTitle();
            res.dateAdded = folderObj.realmGet$dateAdded();
            res.subfoldersCount = subfoldersCount;
            res.notesCount = notesCount;
        }
        return res;
    }

    @Override
    public String getSelectionId() {
        return globalId;
    }

    /**
     * Every folder may be selected in a list.
     */
    @Override
    public boolean isSelectInList() {
        return true;
    }

    @Override
    public String toString() {
        return "FolderLiteObj{" +
                "title='" + title + '\'' +
                ", globalId='" + globalId + '\'' +
                ", parentId='" + getParentKey() + "'" +
                '}';
    }

    /**
     * Takes an int, which is widened into the long field.
     */
    public void setNotesCount(int notesCount) {
        this.notesCount = notesCount;
    }


}
