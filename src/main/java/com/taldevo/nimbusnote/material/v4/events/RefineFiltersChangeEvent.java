package com.taldevo.nimbusnote.material.v4.events;

/**
 * Carries no data, so receivers must read the current filters themselves.
 */
public class RefineFiltersChangeEvent {
    public RefineFiltersChangeEvent() {
    }
}
