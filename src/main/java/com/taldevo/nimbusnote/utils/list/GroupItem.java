package com.taldevo.nimbusnote.utils.list;

import java.util.ArrayList;

/**
 * A folder in the expandable folder list: the folder, its direct sub-folders, and whether the
 * user has opened it.
 */
public class GroupItem {

    private final FolderListItem groupFolder;
    private final ArrayList<GroupItem> subFolders = new ArrayList<>();
    private boolean clicked;

    public GroupItem(FolderListItem groupFolder) {
        this.groupFolder = groupFolder;
    }

    public FolderListItem getGroupFolder() {
        return groupFolder;
    }

    public ArrayList<GroupItem> getSubFolders() {
        return subFolders;
    }

    /**
     * Takes the folder off this folder's sub-folders.
     */
    public void deleteSubfolders(GroupItem folder) {
        subFolders.remove(folder);
    }

    public boolean isClicked() {
        return clicked;
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }
}
