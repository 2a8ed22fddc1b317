/*
 * Builds entries for a hierarchical folder toolbar, either from given values or from a stored
 * FolderObj. Both factories pass the global id as the item id to the hierarchy base, together with
 * the nesting level and the parent ids, and also keep it in the globalId field.
 */
package co.lorretia.note.adapter.beans;

import ablack13.hierarchy_adapter.HierarchyItem;

import co.lorretia.note.db.tables.FolderObj;

public class FolderToolbarObj extends HierarchyItem {

    public String globalId;
    public String title;
    public long dateAdded;

    public FolderToolbarObj (String itemId, int level, String... parentalIds) {
        super(itemId, level, parentalIds);
    }

    /**
     * This factory never sets dateAdded, so it stays 0, unlike entries built by
     * convertFromFolderObj.
     */
    public static FolderToolbarObj create(String title, final int level, String globalId, String... parentsIds) {
        final FolderToolbarObj folder = new FolderToolbarObj(globalId, level, parentsIds);
        folder.globalId = globalId;
        folder.title = title;
        return folder;
    }


    /**
     * Returns null for a null folder, so callers must check the result before using it.
     */
    public static FolderToolbarObj convertFromFolderObj(FolderObj folderObj, int level, String... parentsIds) {
        if (folderObj == null) {
            return null;
        }
        FolderToolbarObj obj = new FolderToolbarObj(folderObj.realmGet$globalId(),level,parentsIds);
        obj.globalId = folderObj.realmGet$globalId();
        obj.title = folderObj.getTitle();
        obj.dateAdded = folderObj.realmGet$dateAdded();
        return obj;
    }
}
