/*
 * Holds one folder row's id, title, count and added and updated dates as strings, set once by the
 * constructor and read through getters only.
 */
package com.taldevo.nimbusnote.utils;

public class FolderListItem {
    private String id;
    private String title;
    private String count;
    private String dateAdded;
    private String dateUpdated;
    private int level;

    /**
     * The constructor leaves level at its default 0; count and dates stay unparsed text.
     */
    public FolderListItem(String id, String title, String count, String dateAdded, String dateUpdated) {
        this.id = id;
        this.title = title;
        this.count = count;
        this.dateAdded = dateAdded;
        this.dateUpdated = dateUpdated;
    }

    public String getId() {
        return id;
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
}
