package com.taldevo.nimbusnote.material.v4.ui.fragments.preview;

import com.taldevo.nimbusnote.material.v4.architecture.BasePanelPresenter;
import com.taldevo.nimbusnote.material.v4.db.tables.FolderObj;
import com.taldevo.nimbusnote.material.v4.db.tables.NoteObj;
import com.taldevo.nimbusnote.material.v4.db.tables.ReminderObj;

import java.util.HashMap;

abstract class PreviewNotePresenter extends BasePanelPresenter<PreviewNoteView> {

    abstract NoteObj getNote();

    abstract boolean checkIfNoteEncrypted();

    abstract void clearScrollTop();

    abstract boolean checkIfNeedOpenTodos();

    abstract void shareNote();

    abstract void changeNoteFolder(String newParentId);

    abstract void moveNoteToTrash();

    abstract void eraseNoteFromTrash();

    abstract void restoreNoteFromTrash(String noteGlobalId);

    abstract FolderObj getFolder(String noteFolder);

    abstract void createShortcut();

    abstract void invertBasis();

    abstract void onPostResumeTrigger();

    abstract boolean isNoteReady();

    abstract boolean isNoteDownloaded(NoteObj currentNote);

    abstract String getNoteParent();

    /**
     * @return - parent id for restore note
     */
    abstract String getAvailableForRestoreNoteParentId();

    abstract boolean isWebViewOneColumnMode();

    abstract void invertWebViewOneColumnMode();

    abstract boolean isNeedScaleImages();

    abstract void saveScrollTop(int pos);

    /**
     * Paired with saveScrollTop and clearScrollTop to keep a scroll offset for each note.
     */
    abstract int getScrollTop();

    abstract ReminderObj getReminder();

    abstract void invertAutomaticOpenTodoState();

    abstract boolean isAutomaticOpenTodoStateEnabled();

    abstract void updateNoteColor(String hexColor);

    abstract void updateNoteContent(String content);

    /**
     * Returns the map from marked OCR image paths to original local paths; the implementation may
     * return null.
     */
    abstract HashMap<String, String> getOriginalOcrImageLocalPaths();

    abstract void loadNote();

    abstract void addToFavorites();

    abstract void removeFromFavorites();

}
