/*
 * Single no-argument callback that signals a note object has changed.
 */
package com.taldevo.nimbusnote.material.v4.callbacks.interactions;

public interface NoteObjChangedInteraction {
    void onNoteObjChanged();
}
