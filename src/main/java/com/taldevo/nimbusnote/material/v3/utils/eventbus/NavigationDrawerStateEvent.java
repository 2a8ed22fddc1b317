package com.taldevo.nimbusnote.material.v3.utils.eventbus;

/**
 * Event raised when navigation drawer state is changed
 */
public class NavigationDrawerStateEvent {
    /**
     * Set only by the constructor, with no setter, so subscribers see a fixed state.
     */
    private STATES state;

    public NavigationDrawerStateEvent(STATES state) {
        this.state = state;
    }

    public STATES getState() {
        return state;
    }

    public enum STATES {
        OPENED,
        CLOSED
    }
}
