/*
 * Tag list entry that holds a title, a usage count, and added and updated timestamps, and plugs
 * into selection-aware list holders. It has no setters.
 */
package com.taldevo.nimbusnote.utils;

import co.lorretia.note.adapter.base.SelectionViewHolder;

public class TagListItemOld implements SelectionViewHolder.SelectionInfo {

    private String title;
    private int count;
    private long dateAdded;
    private long dateUpdated;

    public TagListItemOld(String title, int count, long date_added, long date_updated) {
        this.title = title;
        this.count = count;
        this.dateAdded = date_added;
        this.dateUpdated = date_updated;
    }

    public String getTitle() {
        return title;
    }

    public int getCount() {
        return count;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public long getDateUpdated() {
        return dateUpdated;
    }

    /**
     * Selection is keyed by title, so two entries with equal titles report the same selection id.
     */
    @Override
    public String getSelectionId() {
        return title;
    }

    /**
     * Every entry reports itself as selectable in a list.
     */
    @Override
    public boolean isSelectInList() {
        return true;
    }
}
