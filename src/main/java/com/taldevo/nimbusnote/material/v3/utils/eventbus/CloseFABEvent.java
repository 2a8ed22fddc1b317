package com.taldevo.nimbusnote.material.v3.utils.eventbus;

/**
 * Event raised when need to close floating action button menu
 */
public class CloseFABEvent {
}
