/*
 * A to-do entry holding its global id, label, checked flag, date added and parent id. The id,
 * label and checked flag can change through setters, while dateAdded and parentId stay as set in
 * the constructor. Implementing Serializable lets instances go through Java serialization, and
 * every field is a String or boolean, which serialize as well.
 */
package com.taldevo.nimbusnote.utils;

import java.io.Serializable;

public class TodoListItem implements Serializable{

    private String globalId;
    private String label;
    private boolean checked;
    private String dateAdded;
    private String parentId;

    public TodoListItem(String globalId, String label, boolean checked, String dateAdded, String parentId) {
        this.globalId = globalId;
        this.label = label;
        this.checked = checked;
        this.dateAdded = dateAdded;
        this.parentId = parentId;
    }

    public String getGlobalId() {
        return globalId;
    }

    public void setGlobalId(String globalId) {
        this.globalId = globalId;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getDateAdded() {
        return dateAdded;
    }

    public String getParentId() {
        return parentId;
    }
}
