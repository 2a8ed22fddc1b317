/*
 * Event carrying one of four sync states (STARTED, FINISHED, UPDATE_UI, FAILED), which is set at
 * construction and returned by getState.
 */
package com.taldevo.nimbusnote.material.v3.utils.eventbus;

@Deprecated
public class FullSyncEvent {
    private STATES state;

    public FullSyncEvent(STATES state){
        this.state = state;
    }

    public STATES getState() {
        return state;
    }

    public enum STATES{
        STARTED,
        FINISHED,
        UPDATE_UI,
        FAILED;
    }
}
