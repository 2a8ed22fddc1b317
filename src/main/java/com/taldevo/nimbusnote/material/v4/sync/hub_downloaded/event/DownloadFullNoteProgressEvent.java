/*
 * Holds one note's global id with a current and a maximum progress value, fixed at construction
 * and read through getters.
 */
package com.taldevo.nimbusnote.material.v4.sync.hub_downloaded.event;

public class DownloadFullNoteProgressEvent {
    private String  noteGlobalId;
    private int     maxProgress;
    private int     currentProgress;

    /**
     * The parameter order is current then max, although the fields are declared max first.
     */
    public DownloadFullNoteProgressEvent(String noteGlobalId, int currentProgress, int maxProgress) {
        this.noteGlobalId = noteGlobalId;
        this.maxProgress = maxProgress;
        this.currentProgress = currentProgress;
    }

    public String getNoteGlobalId() {
        return noteGlobalId;
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public int getCurrentProgress() {
        return currentProgress;
    }
}
