package com.norneno.nimbussdk.net.exception;

/**
 * The service has no folder with this global id, e.g. the parent of a note being stored.
 */
public class FolderNotFoundException extends RuntimeException {

    private String globalId;

    public FolderNotFoundException(String globalId) {
        this.globalId = globalId;
    }

    public String getGlobalId() {
        return globalId;
    }
}
