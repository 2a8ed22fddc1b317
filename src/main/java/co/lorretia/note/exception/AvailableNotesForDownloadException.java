package co.lorretia.note.exception;

/**
 * Thrown by one pass of the notes download while notes are still waiting on the server, so the
 * pass is run again; identified by type only.
 */
public class AvailableNotesForDownloadException extends RuntimeException {
}
