package com.norneno.nimbussdk.net.exception;

/**
 * Only the note's header is on the device; its content must be downloaded first.
 */
public class NoteIsNotDownloadedException extends RuntimeException {

    private String globalId;

    public NoteIsNotDownloadedException(String globalId) {
        this.globalId = globalId;
    }

    public String getGlobalId() {
        return globalId;
    }
}
