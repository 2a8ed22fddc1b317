/*
 * Event object carrying a sync phase and, for in-progress updates, a progress number; both values
 * are set only by the constructors.
 */
package co.lorretia.note.utils.event_bus;

public class SyncStatusChangedEvent {

    public enum STATUS {
        HEADER_START, HEADER_FINISH,
        FULL_START, FULL_FINISH, FULL_IN_PROGRESS,
        FAILED}

    private STATUS status;
    private int progress;

    /**
     * Progress stays 0 with this constructor.
     */
    public SyncStatusChangedEvent(STATUS status) {
        this.status = status;
    }

    public SyncStatusChangedEvent(STATUS status, int progress) {
        this.status = status;
        this.progress = progress;
    }

    public STATUS getStatus() {
        return status;
    }

    public int getProgress() {
        return progress;
    }
}
