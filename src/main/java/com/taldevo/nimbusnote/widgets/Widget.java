/*
 * Shared widget constants: the ACTION enum naming the widget's buttons and list clicks, and string
 * keys used when building widget intents.
 */
package com.taldevo.nimbusnote.widgets;

import java.io.Serializable;

@Deprecated
public class Widget {

    /**
     * WidgetService puts an action's toString() into intents; WidgetItemFactory turns only
     * OPEN_NIMBUS and the eight CREATE_* values into launchable actions.
     */
    public enum ACTION implements Serializable {
        OPEN_NIMBUS,
        CREATE_SIMPLE_NOTE,
        CREATE_PHOTO_NOTE,
        CREATE_TODO_NOTE,
        CREATE_AUDIO_NOTE,
        CREATE_VIDEO_NOTE,
        CREATE_PAINT_NOTE,
        CREATE_TIME_REMINDER_NOTE,
        CREATE_PLACE_REMINDER_NOTE,
        CHOOSE_FOLDER,
        BACK_ARROW_FOLDERS,
        BACK_ARROW_TODOS,
        LIST_CLICK_NOTES,
        LIST_CLICK_TODOS,
        LIST_CLICK_FOLDERS,
        OPEN_NOTE_FRAGMENT_ONE_NOTE_WIDGET,
        OPEN_TODOS_FRAGMENT_TAB_NOTE_WIDGET,
        OPEN_SETTINGS_FRAGMENT_ONE_NOTE_WIDGET,
        OPEN_SETTINGS_QUICK_NOTE_WIDGET,
        OPEN_FOLDERS_FRAGMENT_ONE_NOTE_WIDGET,
        OPEN_NOTES_FRAGMENT_ONE_NOTE_WIDGET,
        LIST_CLICK_NOTE_TITLE_ONE_WIDGET,
        LIST_CLICK_NOTES_ONE_NOTE_WIDGET,
        LIST_CLICK_TODOS_ONE_NOTE_WIDGET,
        LIST_CLICK_FOLDERS_ONE_NOTE_WIDGET,
        LIST_CLICK_SETTINGS_ONE_NOTE_WIDGET,
        LIST_CLICK_SETTINGS_ONE_NOTE_WIDGET_PASS_OK,
        BACK_ARROW_SETTINGS,
        BACK_ARROW_NOTES
    }

    public static final String UPDATE_ALL_WIDGET = "com.bvblogic.nimbusnote.widget.UPDATE_ALL_WIDGET";
    /**
     * Extra key that carries the action name in WidgetService's click intents.
     */
    public static final String ACTION_EXTRA      = "ACTION";
}
