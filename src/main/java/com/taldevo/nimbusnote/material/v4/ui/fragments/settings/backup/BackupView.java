package com.taldevo.nimbusnote.material.v4.ui.fragments.settings.backup;

import ablack13.blackhole_core.mvp.BaseView;

import com.taldevo.nimbusnote.utils.SettingListItem;

import java.util.List;

interface BackupView extends BaseView {
    /**
     * Ids for the two settings rows, shared by the presenter's list and the fragment's click
     * handling. Keep them distinct.
     */
    int EXPORT = 101;
    int IMPORT = 102;

    void onImportBackupSuccesful(boolean isNeedLogout);

    void onExportBackupSuccesful();

    void onBackupError();

    void onBackupIncompatibleDbVersionError(String currentVersion, String backupVersion);

    void onBackupStarted();

    void onBackupProgressTitle(int titleResId);

    void onBackupProgressContent(int progressResId, String fileName);

    void onListDataLoaded(List<SettingListItem> items);
}
