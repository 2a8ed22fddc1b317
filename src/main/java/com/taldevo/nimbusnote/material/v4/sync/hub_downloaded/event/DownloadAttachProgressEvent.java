/*
 * Holds a snapshot of two progress counters: a current and maximum count of attachments, and a
 * current and maximum count of notes. It also holds an attachment id and a parent id. All six
 * values are set once in the constructor and exposed only through getters, with no setters, so a
 * receiver sees them exactly as they were when the object was built.
 */
package com.taldevo.nimbusnote.material.v4.sync.hub_downloaded.event;

public class DownloadAttachProgressEvent {

    private String attachmentId;
    private String parentId;

    private long currentAttachment;
    private long maxAttachment;

    private long currentNote;
    private long maxNote;

    /**
     * Arguments come in pairs, current before max; nothing here checks that current stays within
     * max or that the ids are non-null.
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
