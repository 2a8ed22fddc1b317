/*
 * Names the kinds of widget setting change, from note selection to default tab.
 */
package co.lorretia.nimbusnote.widgets.commons

enum class SettingAction {
    SELECT_NOTE,
    VISIBILITY_CONTROL,
    TEXT_SIZE,
    CHANGE_THEME,
    DEFAULT_TAB
}
