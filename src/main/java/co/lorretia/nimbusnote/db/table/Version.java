package co.lorretia.nimbusnote.db.table;

/**
 * Versions of a note's text format (NoteObj.getTextVersion): V1 bodies travel with the note, V2
 * bodies separately.
 */
public enum Version {
    V1,
    V2
}
