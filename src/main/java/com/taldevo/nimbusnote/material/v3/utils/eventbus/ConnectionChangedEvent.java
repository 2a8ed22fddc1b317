/*
 * Event carrying a single boolean state, which is fixed at construction and read through getState.
 */
package com.taldevo.nimbusnote.material.v3.utils.eventbus;

@Deprecated
public class ConnectionChangedEvent {

    private boolean state;

    public ConnectionChangedEvent(boolean state) {
        this.state = state;
    }

    public boolean getState(){
        return state;
    }
}
