/*
 * Unchecked error that identifies the affected note by its id. It sets no message or cause.
 */
package com.norneno.nimbussdk.net.exception;

public class EncryptionError extends RuntimeException {

    private String noteID;

    public EncryptionError(String noteID) {
        this.noteID = noteID;
    }

    public String getNoteID() {
        return noteID;
    }
}
