package com.taldevo.nimbusnote.material.v4.ui.fragments.settings.backup;

import com.taldevo.nimbusnote.material.v4.architecture.BasePanelPresenter;

/**
 * Contract for the backup settings screen. Implementations report results back to the view only
 * through BackupView callbacks.
 */
abstract class BackupPresenter extends BasePanelPresenter<BackupView> {
    abstract void loadList();
    abstract void importDataFromBackup(String selectedFolderPath, boolean needDisableSyncLog, boolean needLogout);
    abstract void exportDataToBackup(String selectedFolderPath);
    abstract void doLogoutFromAccount();
    abstract void onPostResumeTrigger();
}
