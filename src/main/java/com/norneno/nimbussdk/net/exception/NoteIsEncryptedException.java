package com.norneno.nimbussdk.net.exception;

/**
 * The note is encrypted, so its content can't be used until it is unlocked.
 */
public class NoteIsEncryptedException extends RuntimeException {

    private String globalId;

    public NoteIsEncryptedException(String globalId) {
        this.globalId = globalId;
    }

    public String getGlobalId() {
        return globalId;
    }
}
