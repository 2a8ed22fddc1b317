package com.norneno.nimbussdk.net.response.entities;

import java.util.List;

/**
 * A note as a note update sends it up. Made empty with only its place, it changes just the
 * attachments added to it.
 */
public class SyncFullNoteUploadEntity extends SyncFullNoteUpdateEntity {

    public SyncFullNoteUploadEntity() {
    }

    public SyncFullNoteUploadEntity(String globalId, String parentId) {
        this.global_id = globalId;
        this.parent_id = parentId;
    }

    /**
     * Appends to the attachments already added; null or empty adds nothing.
     */
    public void addAttachments(List<AbstractAttachment> attachments) {
        setAttachments(attachments);
    }
}
