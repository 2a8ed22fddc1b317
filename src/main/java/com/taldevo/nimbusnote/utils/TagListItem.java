/*
 * A read-only record for one tag: id, title, count and the two dates are all Strings set in the
 * constructor, with getters and no setters.
 */
package com.taldevo.nimbusnote.utils;

public class TagListItem {

    private String id;
    private String title;
    /**
     * The count stays a String as given, so any number formatting or parsing is left to callers.
     */
    private String count;
    private String dateAdded;
    private String dateUpdated;

    public TagListItem(String id, String title, String count, String dateAdded, String dateUpdated) {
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
