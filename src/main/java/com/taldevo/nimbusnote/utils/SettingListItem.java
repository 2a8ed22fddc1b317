package com.taldevo.nimbusnote.utils;

/**
 * One row of the 3.x settings and note-info lists: an id the click handlers switch on, its texts,
 * the kind of row, and a switch row's state.
 */
public class SettingListItem {

    public enum TYPE {
        SEPARATOR,
        ONE_LINE,
        TWO_LINE,
        SWITCH_ITEM,
        UPGRADE_TO_PRO,
        TRAFFIC,
        LOGOUT_BTN,
        EDIT
    }

    private final int id;
    private final String text;
    private final String subText;
    private final TYPE type;
    private boolean state;

    public SettingListItem(int id, String text, String subText, TYPE type) {
        this(id, text, subText, type, false);
    }

    public SettingListItem(int id, String text, String subText, TYPE type, boolean state) {
        this.id = id;
        this.text = text;
        this.subText = subText;
        this.type = type;
        this.state = state;
    }

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getSubText() {
        return subText;
    }

    public TYPE getType() {
        return type;
    }

    public boolean isState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }
}
