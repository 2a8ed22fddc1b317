/*
 * Single callback that selects a note in a list by global id and position.
 */
package com.taldevo.nimbusnote.material.v4.callbacks.interactions;

public interface NotesListSelectInteraction {
    void setNotesListSelection(String globalId, int position);
}
