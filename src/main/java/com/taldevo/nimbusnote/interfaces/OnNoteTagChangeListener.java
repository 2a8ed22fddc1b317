/*
 * Single no-argument callback that signals a change to a note's tags.
 */
package com.taldevo.nimbusnote.interfaces;

public interface OnNoteTagChangeListener {
	void onNoteTagChangeCallback();
}
