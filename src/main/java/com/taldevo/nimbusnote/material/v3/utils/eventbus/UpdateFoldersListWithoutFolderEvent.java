package com.taldevo.nimbusnote.material.v3.utils.eventbus;

/**
 * Event raised when we need to refresh folders list in navigation drawer without specified folder by global id
 */
public class UpdateFoldersListWithoutFolderEvent {
    /**
     * Set only by the constructor. Nothing checks it for null here.
     */
    private String folderGlobalId;

    public UpdateFoldersListWithoutFolderEvent(String folderGlobalId) {
        this.folderGlobalId = folderGlobalId;

    }

    public String getFolderGlobalId() {
        return folderGlobalId;
    }
}
