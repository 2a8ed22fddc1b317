/*
 * Event naming NO_TAGS or HIDE, which is set in the constructor and read through getState.
 */
package com.taldevo.nimbusnote.material.v3.utils.eventbus;

@Deprecated
public class NoTagsListStateEvent {
    private STATE state;

    public NoTagsListStateEvent(STATE state){
        this.state = state;
    }

    public STATE getState() {
        return state;
    }

    public enum STATE{
        NO_TAGS,
        HIDE
    }
}
