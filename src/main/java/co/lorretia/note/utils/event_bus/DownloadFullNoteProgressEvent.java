/*
 * Event object holding a note's global id with a current and a maximum progress value as ints;
 * they are set once in the constructor, exposed only by getters, and not checked against each
 * other.
 */
package co.lorretia.note.utils.event_bus;

public class DownloadFullNoteProgressEvent {

    private String noteGlobalId;
    private int currentProgress;
    private int maxProgress;

    public DownloadFullNoteProgressEvent(String noteGlobalId, int currentProgress, int maxProgress) {
        this.noteGlobalId = noteGlobalId;
        this.currentProgress = currentProgress;
        this.maxProgress = maxProgress;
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
