/*
 * Event naming one of two states, NO_SEARCH_FOLDERS or HIDE, which is fixed at construction and
 * read via getState.
 */
package com.taldevo.nimbusnote.material.v3.utils.eventbus;

public class NoFoldersFrameStateEvent {
    private STATE state;

    public NoFoldersFrameStateEvent(STATE state){
        this.state = state;
    }

    public STATE getState() {
        return state;
    }

    public enum STATE{
        NO_SEARCH_FOLDERS,
        HIDE
    }
}
