package com.taldevo.nimbusnote.material.v3.utils.eventbus;

/**
 * Event raised when Floating Action Button State was changed.
 */
public class OnFABStateChangedEvent {
    public enum STATES {
        EXPANDED,
        COLLAPSED
    }

    /**
     * Set only by the constructor. Subscribers read it to learn the menu's new state.
     */
    private STATES state;


    public OnFABStateChangedEvent(STATES state) {
        this.state = state;
    }

    public STATES getState() {
        return state;
    }
}
