/*
 * Event carrying one of three upload sync states (STARTED, FINISHED or FAILED), which is set at
 * construction and read through getState.
 */
package com.taldevo.nimbusnote.material.v3.utils.eventbus;

@Deprecated
public class UploadSyncEvent {
    private STATES state;

    public UploadSyncEvent(STATES state) {
        this.state = state;
    }

    public STATES getState() {
        return state;
    }

    public enum STATES{
        STARTED,
        FINISHED,
        FAILED;
    }
}
