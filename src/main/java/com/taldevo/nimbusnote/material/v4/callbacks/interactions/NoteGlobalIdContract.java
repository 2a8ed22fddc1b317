/*
 * Single-getter contract for reading a note's global id as a string.
 */
package com.taldevo.nimbusnote.material.v4.callbacks.interactions;

public interface NoteGlobalIdContract {
    String getNoteGlobalId();
}
