/*
 * Holds a display title, an icon resource id and a sort-type code. The constructor sets all three
 * once, and they are only read afterwards through the getters.
 */
package com.taldevo.nimbusnote.utils;

public class ActionBarViewControlItem {
    private String title;
    private int icoResourceId;
    private int sortType;

    public ActionBarViewControlItem(String title, int icoResourceId, int sortType) {
        this.title = title;
        this.icoResourceId = icoResourceId;
        this.sortType = sortType;
    }

    public int getIcoResourceId() {
        return icoResourceId;
    }

    public String getTitle() {
        return title;
    }

    public int getSortType() {
        return sortType;
    }
}
