package com.taldevo.nimbusnote.material.v4.events;

/**
 * Holds one show flag, fixed at construction.
 */
public class TutorialStateEvent {
    private boolean isShow;

    public TutorialStateEvent(boolean isShow) {
        this.isShow = isShow;
    }

    public boolean isShow() {
        return isShow;
    }
}
