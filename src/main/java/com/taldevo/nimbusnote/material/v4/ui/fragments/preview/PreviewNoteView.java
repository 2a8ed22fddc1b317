package com.taldevo.nimbusnote.material.v4.ui.fragments.preview;

import ablack13.blackhole_core.mvp.BaseView;

import com.norneno.nimbussdk.net.response.entities.SearchItem;

/**
 * Contract between the note preview screen and its presenter. The presenter reads state through
 * the getters and reports progress, content and errors through the on* callbacks.
 */
public interface PreviewNoteView extends BaseView {

    /**
     * Shared extra keys and action names. Senders and receivers must use the same string values.
     */
    String EXTRA_NOTE_ID = "extra_note_id";
    String EXTRA_PARENT_ID = "extra_parent_id";

    String ACTION_CHANGE_FOLDER = "action_change_folder";
    String ACTION_RESTORED_FROM_TRASH = "action_restored_from_trash";

    String getCurrentNoteId();

    void changeBasisVisibility(boolean visible);

    boolean isTodosShowed();

    void onStartDownloadingNote();

    void onStartLoadingNote();

    void onLoadNoteContent(String noteTitle, String folderTitle, String html);

    void onErrorReturn(Throwable throwable);

    void onGetFolderSharedLink(String link);

    void onNoteDeleted();

    void onDownloadingNoteProgressChanged(int progress, int total);

    boolean isNoteOpenFromTrash();

    void onNoteRestoredFromTrash();

    void onNoteParentFolderChanged();

    boolean isPreviewContentLoaded();

    boolean isOpenTodosAutomatically();

    void onAutomaticOpenTodoStateChanged();

    void onWebViewOneColumnModeChanged();

    void onNoteErasedFromTrash();

    boolean isLargeScreen();

    SearchItem getSearchItem();

    String getSearchQuery();

    void invalidateToolbar();
}
