/*
 * Carries one note's global id together with the stage its priority sync has reached: started,
 * failed or finished.
 */
package com.taldevo.nimbusnote.material.v3.utils.eventbus;

public class PrioritySyncEvent {
    private PrioritySyncEvent.STATES state;
    private String noteGlobalId;

    /**
     * Note id comes first, state second; both are stored as given.
     */
    public PrioritySyncEvent(String noteGlobalId,PrioritySyncEvent.STATES state) {
        this.noteGlobalId = noteGlobalId;
        this.state = state;
    }

    public PrioritySyncEvent.STATES getState() {
        return state;
    }

    public String getNoteGlobalId() {
        return noteGlobalId;
    }

    public enum STATES {
        STARTED,
        FAILED,
        FINISHED
    }
}
