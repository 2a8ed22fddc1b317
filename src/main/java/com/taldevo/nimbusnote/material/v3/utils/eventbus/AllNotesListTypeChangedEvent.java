package com.taldevo.nimbusnote.material.v3.utils.eventbus;

/**
 * Event raised when all notes list type is changed
 */
public class AllNotesListTypeChangedEvent {
}
