/*
 * Unchecked exception carrying the global id of a note not yet downloaded.
 */
package co.lorretia.nimbusnote.exceptions

class NoteNotDownloadedException(val noteGlobalId: String) : RuntimeException()
