/*
 * Event carrying EXPANDED or COLLAPSED, which is set at construction and read through getState,
 * with no setter to change it.
 */
package com.taldevo.nimbusnote.material.v3.utils.eventbus;

@Deprecated
public class OnSearchViewStateChangedEvent {
    private STATES state;

    public OnSearchViewStateChangedEvent(STATES state){
        this.state = state;
    }

    public STATES getState(){
        return state;
    }

    public enum STATES{
        EXPANDED,
        COLLAPSED
    }
}
