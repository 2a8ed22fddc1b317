/*
 * Unchecked exception carrying the global id of a note with empty content.
 */
package co.lorretia.nimbusnote.exceptions

class NoteContentIsEmptyException(val noteGlobalId: String) : RuntimeException()
