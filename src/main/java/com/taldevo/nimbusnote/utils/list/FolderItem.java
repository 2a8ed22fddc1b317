/*
 * Holds one folder row: a numeric id, a title, a folder id, a parent id and a nesting level, all
 * set in the constructor.
 */
package com.taldevo.nimbusnote.utils.list;

public class FolderItem {

    private int id;
    private String title;
    private String folderId;
    private String parentId;
    /**
     * Nesting depth; it is the only field with a setter, so it can be recalculated after
     * construction.
     */
    private int level;

    public FolderItem(int id, String title, String folderId,
                      String parentId, int level) {
        this.id = id;
        this.title = title;
        this.folderId = folderId;
        this.parentId = parentId;
        this.level = level;
    }

    public int getId() {
        return id;
    }

    public String getFolderId() {
        return folderId;
    }

    public String getParentId() {
        return parentId;
    }

    public String getTitle() {
        return title;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
