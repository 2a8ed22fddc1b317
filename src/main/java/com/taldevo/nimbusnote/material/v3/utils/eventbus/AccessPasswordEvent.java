/*
 * Event carrying one of two outcomes, OK or CANCEL, which is set at construction and read through
 * getState.
 */
package com.taldevo.nimbusnote.material.v3.utils.eventbus;

@Deprecated
public class AccessPasswordEvent {
    private STATES state;

    public AccessPasswordEvent(STATES state) {
        this.state = state;
    }

    public STATES getState() {
        return state;
    }

    public enum STATES{
        OK,
        CANCEL
    }
}
