/*
 * Callbacks a note preview uses to reach its host: open reminders, reminder change, sync state,
 * action title, attachment count, lock state and screen mode; two are marked deprecated.
 */
package com.taldevo.nimbusnote.interfaces;

public interface PreviewNoteFragmentListener {
    void openReminderActivity();

    void reminderChanged();

    void setNoteSyncState(boolean isSynced);

    void setActionTitle(String title);

    void setAttachementsCount(int count);

    void changeLockState(boolean lockNotePreviewPanel);

    @Deprecated
    void changeLockNotePreviewPanel(boolean lockNotePreviewPanel);

    void changeScreenMode();

    @Deprecated
    void changeFullScreenMode(int panelTop);
}
