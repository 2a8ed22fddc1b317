/*
 * Unchecked exception carrying which limit kind was hit (QUOTA, NOTE or ATTACHMENT) and the global
 * id it concerns; its message is never set.
 */
package com.taldevo.nimbusnote.material.v4.sync.exceptions;

public class NoteIsMoreThanLimitException extends RuntimeException {

    public enum TYPE {
        QUOTA, NOTE, ATTACHMENT
    }

    private String globalId;
    private TYPE type;

    public NoteIsMoreThanLimitException(TYPE type, String globalId) {
        this.globalId = globalId;
        this.type = type;
    }

    public String getGlobalId() {
        return globalId;
    }

    public TYPE getType() {
        return type;
    }
}
