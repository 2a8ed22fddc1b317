/*
 * Holds one tag's id and name with a checked flag. The id and name are fixed at construction,
 * while the checked state can change later through setTagChecked.
 */
package com.taldevo.nimbusnote.utils;

public class ChangeTagItem {
    private String tagId;
    private String tagName;
    private boolean isTagChecked;

    public ChangeTagItem(String tagId, String tagName, boolean isTagChecked){
        this.tagId = tagId;
        this.tagName = tagName;
        this.isTagChecked = isTagChecked;
    }

    public String getTagId(){
        return tagId;
    }

    public String getTagName(){
        return tagName;
    }

    public boolean isTagChecked(){
        return isTagChecked;
    }

    public void setTagChecked(boolean isTagChecked){
        this.isTagChecked = isTagChecked;
    }
}
