/*
 * Event naming one of three states (NO_FOLDER_NOTES, NO_SEARCH_NOTES or HIDE), which is given to
 * the constructor and returned by getState.
 */
package com.taldevo.nimbusnote.material.v3.utils.eventbus;

@Deprecated
public class NoNotesFrameStateEvent {
    private STATE state;

    public enum STATE{
        NO_FOLDER_NOTES,
        NO_SEARCH_NOTES,
        HIDE
    }

    public NoNotesFrameStateEvent(STATE state){
        this.state = state;
    }

    public STATE getState() {
        return state;
    }
}
