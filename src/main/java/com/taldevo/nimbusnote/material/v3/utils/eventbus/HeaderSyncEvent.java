/*
 * Event carrying one of six header sync states, including separate upload start and finish, which
 * is fixed at construction and read through getState.
 */
package com.taldevo.nimbusnote.material.v3.utils.eventbus;

@Deprecated
public class HeaderSyncEvent {
    private STATES state;

    public HeaderSyncEvent(STATES state) {
        this.state = state;
    }

    public STATES getState() {
        return state;
    }

    public enum STATES{
        STARTED,
        FINISHED,
        UPDATE_UI,
        UPLOAD_STARTED,
        UPLOAD_FINISHED,
        FAILED;
    }
}
