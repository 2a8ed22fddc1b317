package co.lorretia.note.db.dao.base;

/**
 * Marks a DAO that DaoProvider caches, one instance per type and workspace.
 */
public interface IObjDao {
}
