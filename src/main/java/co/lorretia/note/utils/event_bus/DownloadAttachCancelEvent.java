/*
 * Carries an attachment id and a boolean flag as one event object; only the attachment id has a
 * getter.
 */
package co.lorretia.note.utils.event_bus;

public class DownloadAttachCancelEvent {

    private boolean isFromUser;
    private String attachmentId;

    public DownloadAttachCancelEvent(boolean isFromUser, String attachmentId) {
        this.isFromUser = isFromUser;
        this.attachmentId = attachmentId;
    }


    public String getAttachmentId() {
        return attachmentId;
    }
}
