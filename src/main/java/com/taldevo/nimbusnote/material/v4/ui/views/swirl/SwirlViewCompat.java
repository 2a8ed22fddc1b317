package com.taldevo.nimbusnote.material.v4.ui.views.swirl;

/**
 * Common contract, so callers set the swirl state without knowing which view was inflated.
 */
public interface SwirlViewCompat {

    void setState(State state);

    enum State {
        OFF,
        ON,
        ERROR
    }
}
