package com.taldevo.nimbusnote.material.v4.events;

/**
 * Carries no data, so subscribers must look up the current premium state themselves.
 */
public class PremiumStateEvent {
    public PremiumStateEvent() {
    }
}
