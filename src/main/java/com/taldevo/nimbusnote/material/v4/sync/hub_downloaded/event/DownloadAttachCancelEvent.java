/*
 * Carries one attachment id, set once in the constructor and read back only through its getter.
 */
package com.taldevo.nimbusnote.material.v4.sync.hub_downloaded.event;

public class DownloadAttachCancelEvent{
    private String attachmentId;

    public DownloadAttachCancelEvent(String attachmentId) {
        this.attachmentId = attachmentId;
    }

    public String getAttachmentId() {
        return attachmentId;
    }
}
