/*
 * Holds six string properties of an attachment, all set by the constructor and each exposed
 * through a getter and setter. It extends Attachement but keeps these values in its own private
 * fields, so they are separate from any state the parent holds.
 */
package com.taldevo.nimbusnote.utils;

import com.taldevo.nimbusnote.synchronization.notesgetresponse.Attachement;

public class Attachment extends Attachement {

    private String attachmentGLobalId;
    private String attachmentDateAdded;
    private String attachmentLocation;
    private String attachmentType;
    private String attachmentTypeExtra;
    /**
     * The size is kept as text; nothing here parses or checks it.
     */
    private String attachmentSize;
    /**
     * All six parameters are Strings, so passing them in the wrong order still compiles; the order
     * is global id, date added, location, type, type extra, size.
     */
    public Attachment(String attachmentGlobalId, String attachmentDateAdded,
            String attachmentLocation, String attachmentType,
            String attachmentTypeExtra, String attachmentSize) {
        // Calls Attachement's no-argument constructor, so that class must keep one that is
        // accessible here.
        super();
        this.attachmentGLobalId = attachmentGlobalId;
        this.attachmentDateAdded = attachmentDateAdded;
        this.attachmentLocation = attachmentLocation;
        this.attachmentType = attachmentType;
        this.attachmentTypeExtra = attachmentTypeExtra;
        this.attachmentSize = attachmentSize;
    }

    public String getAttachmentGLobalId() {
        return attachmentGLobalId;
    }

    public void setAttachmentGLobalId(String attachmentGLobalId) {
        this.attachmentGLobalId = attachmentGLobalId;
    }

    public String getAttachmentDateAdded() {
        return attachmentDateAdded;
    }

    public void setAttachmentDateAdded(String attachmentDateAdded) {
        this.attachmentDateAdded = attachmentDateAdded;
    }

    public String getAttachmentLocation() {
        return attachmentLocation;
    }

    public void setAttachmentLocation(String attachmentLocation) {
        this.attachmentLocation = attachmentLocation;
    }

    public String getAttachmentType() {
        return attachmentType;
    }

    public void setAttachmentType(String attachmentType) {
        this.attachmentType = attachmentType;
    }

    public String getAttachmentTypeExtra() {
        return attachmentTypeExtra;
    }

    public void setAttachmentTypeExtra(String attachmentTypeExtra) {
        this.attachmentTypeExtra = attachmentTypeExtra;
    }

    public String getAttachmentSize() {
        return attachmentSize;
    }

    public void setAttachmentSize(String attachmentSize) {
        this.attachmentSize = attachmentSize;
    }

}
