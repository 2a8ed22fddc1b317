package com.norneno.nimbussdk.net.exception;

/**
 * The service has no such note (or only a removed one).
 */
public class NoteNotFoundException extends RuntimeException {

    private String globalId;

    public NoteNotFoundException(String globalId) {
        this.globalId = globalId;
    }

    public String getGlobalId() {
        return globalId;
    }
}
