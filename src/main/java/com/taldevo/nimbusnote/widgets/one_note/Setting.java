/*
 * Holds the extra key and action names that widget setting rows send.
 */
package com.taldevo.nimbusnote.widgets.one_note;

public class Setting {

    public static final String ITEM_ACTION = "SETTING_ACTION";

    public enum ACTION {
        SELECT_NOTE,
        VISIBILITY_CONTROL
    }
}
