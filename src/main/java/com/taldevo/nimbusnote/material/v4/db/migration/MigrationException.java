/*
 * Checked exception that wraps a cause under the fixed message "MigrationException".
 */
package com.taldevo.nimbusnote.material.v4.db.migration;

public class MigrationException extends Exception {

    public MigrationException(Throwable e, String userEmail, String noteId) {
        super("MigrationException", e);

    }
}
