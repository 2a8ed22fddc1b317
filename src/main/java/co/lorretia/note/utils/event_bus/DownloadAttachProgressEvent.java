/*
 * Event object reporting download progress on two levels: an attachment id with its parent id, a
 * current and maximum attachment count, and a current and maximum note count. All six values are
 * set once in the constructor and read back through getters, and nothing here checks that a
 * current value stays at or below its maximum.
 */
package co.lorretia.note.utils.event_bus;

public class DownloadAttachProgressEvent {

    private String attachmentId;
    private String parentId;
    private long currentAttachment;
    private long maxAttachment;
    private long currentNote;
    private long maxNote;

    /**
     * Arguments come in pairs, current before max, with the attachment pair before the note pair;
     * swapping two longs still compiles, so callers must keep this order.
     */
    public DownloadAttachProgressEvent(String attachmentId, String parentId,
                                       long currentAttachment, long maxAttachment,
                                       long currentNote, long maxNote) {
        this.attachmentId = attachmentId;
        this.parentId = parentId;
        this.currentAttachment = currentAttachment;
        this.maxAttachment = maxAttachment;
        this.currentNote = currentNote;
        this.maxNote = maxNote;
    }

    public String getAttachmentId() {
        return attachmentId;
    }

    public String getParentId() {
        return parentId;
    }

    public long getCurrentAttachment() {
        return currentAttachment;
    }

    public long getMaxAttachment() {
        return maxAttachment;
    }

    public long getCurrentNote() {
        return currentNote;
    }

    public long getMaxNote() {
        return maxNote;
    }
}
