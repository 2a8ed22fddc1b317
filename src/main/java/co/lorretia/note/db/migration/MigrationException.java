/*
 * A checked exception that wraps the cause of a migration failure under the fixed message
 * "MigrationException".
 */
package co.lorretia.note.db.migration;

public class MigrationException extends Exception {

  public MigrationException(Throwable migrationException, String email, String noteId) {
      super("MigrationException", migrationException);
  }
}
