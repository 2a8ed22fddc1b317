package com.taldevo.nimbusnote.material.v3.models.beans;

/**
 * One choice of the toolbar's sort drop-down, with a mark on the chosen one.
 */
public class SortListItem {

    private final String text;
    private boolean selected;

    public SortListItem(String text, boolean selected) {
        this.text = text;
        this.selected = selected;
    }

    public String getText() {
        return text;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
