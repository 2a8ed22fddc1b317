package com.taldevo.nimbusnote.utils;

/**
 * One file of a note's attachment list: its global id, shown name, local file and MIME type.
 */
public class AttachementListItem {

    private final String attachementGlobalId;
    private final String name;
    private final String localPath;
    private final String mimeType;

    public AttachementListItem(String attachementGlobalId, String name, String localPath, String mimeType) {
        this.attachementGlobalId = attachementGlobalId;
        this.name = name;
        this.localPath = localPath;
        this.mimeType = mimeType;
    }

    public String getAttachementGlobalId() {
        return attachementGlobalId;
    }

    public String getName() {
        return name;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getMimeType() {
        return mimeType;
    }
}
