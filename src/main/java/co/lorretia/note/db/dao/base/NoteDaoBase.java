package co.lorretia.note.db.dao.base;

import co.lorretia.note.db.tables.NoteObj;

/**
 * DaoBase of the notes table.
 */
public interface NoteDaoBase extends DaoBase<NoteObj> {
}
