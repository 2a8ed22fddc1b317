package com.taldevo.nimbusnote.material.v3.utils.eventbus;

/**
 * Event raised when we need to refresh notes list without selected note
 */
public class UpdateNotesListWithoutNoteEvent {
    /**
     * Set only by the constructor, with no null check.
     */
    private String noteGlobalId;

    public UpdateNotesListWithoutNoteEvent(String noteGlobalId) {
        this.noteGlobalId = noteGlobalId;

    }

    public String getNoteGlobalId() {
        return noteGlobalId;
    }
}
