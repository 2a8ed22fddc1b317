/*
 * Immutable event pairing a note's global id with a parent id, both set in the constructor.
 */
package com.taldevo.nimbusnote.material.v4.events;

public class NoteParentChangedEvent {
    private String globalId;
    private String parentId;

    public NoteParentChangedEvent(String noteGlobalId, String parentId) {
        this.globalId = noteGlobalId;
        this.parentId = parentId;
    }

    public String getGlobalId() {
        return globalId;
    }

    public String getParentId() {
        return parentId;
    }

}
