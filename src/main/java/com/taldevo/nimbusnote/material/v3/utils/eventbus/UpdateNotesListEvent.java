package com.taldevo.nimbusnote.material.v3.utils.eventbus;

/**
 * Event raised when we need to refresh notes list
 */
public class UpdateNotesListEvent {
}
