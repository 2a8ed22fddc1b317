/*
 * Declares the callbacks the folders presenter uses to deliver created ids, renames, share links,
 * sort changes, loaded lists and the current folder selection to the folders screen.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.folders;

import ablack13.blackhole_core.mvp.BaseView;

import com.taldevo.nimbusnote.material.v4.db.tables.FolderObj;

import java.util.List;

interface FoldersView extends BaseView {
    void onNewNoteCreated(String globalId);
    void onRootFolderCreated(String globalId);
    void onSubfolderCreated(String globalId);
    void onAfterRenameFolder(String globalId);
    void onGetFolderSharedLink(String url);
    void onFoldersSortChanged();
    void changeBasisVisibility(boolean isVisible);
    void onCurrentFolderChanged(String currentFolderId);

    void onFoldersLoaded(List<FolderObj> folders);

    String getCurrentFolderId();
}
