package com.norneno.nimbussdk.net.response.entities;

import java.util.ArrayList;
import java.util.List;

/**
 * A note downloaded with its text, to-do items and attachments.
 */
public class SyncNoteFullDownloadEntity extends SyncNoteDownloadEntity {

    /**
     * Never null: a note without attachments gives an empty list.
     */
    public List<SyncAttachmentEntity> getAttachements() {
        return attachements == null ? new ArrayList<>() : attachements;
    }
}
