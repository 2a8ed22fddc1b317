package co.lorretia.nimbusnote.widgets.commons

/**
 * What a widget tap or a widget broadcast asks for. The name travels in the WIDGET_ACTION_ARG
 * extra and is read back with valueOf, so a renamed constant no longer matches what a placed
 * widget still holds.
 */
enum class WidgetAction {
    OPEN_NIMBUS,
    OPEN_PASSCODE_SETTINGS,

    CREATE_SIMPLE_NOTE,
    CREATE_PHOTO_NOTE,
    CREATE_TODO_NOTE,
    CREATE_AUDIO_NOTE,
    CREATE_VIDEO_NOTE,
    CREATE_PAINT_NOTE,
    CREATE_TIME_REMINDER_NOTE,
    CREATE_PLACE_REMINDER_NOTE,

    OPEN_WORKSPACE_FRAME,
    OPEN_FOLDERS_FRAME,
    OPEN_SETTINGS_FRAME,
    OPEN_NOTE_TAB,
    OPEN_TODO_TAB,

    ON_NOTES_FRAME_LIST_CLICK,
    ON_NOTES_FRAME_LIST_CLICK_SELECT_NOTE,
    ON_NOTES_FRAME_BACK_ARROW,
    ON_NOTE_TAB_LIST_CLICK,
    ON_FOLDERS_FRAME_LIST_CLICK,
    ON_FOLDERS_FRAME_BACK_ARROW,
    ON_WORKSPACE_FRAME_LIST_CLICK,
    ON_WORKSPACE_FRAME_BACK_ARROW,
    ON_TODO_FRAME_LIST_CLICK,
    ON_TODO_FRAME_BACK_ARROW,
    ON_SETTINGS_FRAME_LIST_CLICK,
    ON_SETTINGS_BACK_ARROW;

    companion object {
        /**
         * Broadcast action that redraws every placed widget of each kind.
         */
        const val UPDATE_ALL_WIDGET = "com.bvblogic.nimbusnote.widget.UPDATE_ALL_WIDGET"
    }
}
