/*
 * Names the three widget kinds: quick note, single note and notes list.
 */
package co.lorretia.nimbusnote.widgets.commons

enum class Widgets {
    QUICK_NOTE,
    ONE_NOTE,
    NOTES_LIST
}
