/*
 * Event naming one of two states, NO_SEARCH_TAGS or HIDE, which is set in the constructor and
 * returned by getState.
 */
package com.taldevo.nimbusnote.material.v3.utils.eventbus;

@Deprecated
public class NoTagsFrameStateEvent {
    private STATE state;

    public NoTagsFrameStateEvent(STATE state){
        this.state = state;
    }

    public STATE getState() {
        return state;
    }

    public enum STATE{
        NO_SEARCH_TAGS,
        HIDE
    }
}
