package com.taldevo.nimbusnote.utils.list;

/**
 * One folder as the 3.x folder lists show it: its row id, global and parent ids, title, note
 * count, dates (seconds, as stored) and its depth under the root (0 for a top folder).
 */
public class FolderListItem {

    private final int id;
    private final String globalId;
    private final String parentId;
    private final String title;
    private final String count;
    private final String dateAdded;
    private final String dateUpdated;
    private final int level;

    public FolderListItem(int id, String globalId, String parentId, String title, String count,
                          String dateAdded, String dateUpdated, int level) {
        this.id = id;
        this.globalId = globalId;
        this.parentId = parentId;
        this.title = title;
        this.count = count;
        this.dateAdded = dateAdded;
        this.dateUpdated = dateUpdated;
        this.level = level;
    }

    public int getId() {
        return id;
    }

    public String getGlobalId() {
        return globalId;
    }

    public String getParentId() {
        return parentId;
    }

    public String getTitle() {
        return title;
    }

    public String getCount() {
        return count;
    }

    public String getDateAdded() {
        return dateAdded;
    }

    public String getDateUpdated() {
        return dateUpdated;
    }

    public int getLevel() {
        return level;
    }
}
