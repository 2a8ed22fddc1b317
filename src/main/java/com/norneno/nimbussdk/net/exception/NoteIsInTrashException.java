package com.norneno.nimbussdk.net.exception;

/**
 * The note is in the trash, so it can't be edited.
 */
public class NoteIsInTrashException extends RuntimeException {

    private String globalId;

    public NoteIsInTrashException(String globalId) {
        this.globalId = globalId;
    }

    public String getGlobalId() {
        return globalId;
    }
}
