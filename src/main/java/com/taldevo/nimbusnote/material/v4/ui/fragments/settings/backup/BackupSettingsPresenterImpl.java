/*
 * Backs the backup settings screen. It builds the fixed two-item list off the main thread and
 * delegates restore and export to BackupHelper, forwarding each helper callback to the matching
 * view method. Every view call is wrapped in ifViewAttachedWithLockCheck instead of touching the
 * view directly. The only state held is the list subscription, which is disposed before a reload
 * and on detach.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.settings.backup;

import ablack13.blackhole_core.bus.Bus;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.material.v4.adapters.base.SelectionViewHolder;
import com.taldevo.nimbusnote.material.v4.utils.backup.BackupHelper;
import com.taldevo.nimbusnote.utils.AppConf;
import com.taldevo.nimbusnote.utils.SettingListItem;
import com.norneno.nimbussdk.net.NimbusSDK;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

class BackupSettingsPresenterImpl extends BackupPresenter {
    /**
     * Subscription of the latest list load. Disposing it before each new load and on detach keeps
     * at most one load pending.
     */
    private Disposable loadListDisposable;

    @Override
    void loadList() {
        if (loadListDisposable != null && !loadListDisposable.isDisposed()) {
            loadListDisposable.dispose();
        }

        // The items are built on a new thread and delivered on the main thread, where the view
        // updates its adapter. The order is always EXPORT first, then IMPORT.
        loadListDisposable = Observable.just(true)
                .subscribeOn(Schedulers.newThread())
                .map(i -> {
                    List<SettingListItem> items = new ArrayList<>();
                    items.add(new SettingListItem(BackupView.EXPORT, R.string.text_export, 2)
                            .setSubTextResId(R.string.text_export_notes_from_zip));
                    items.add(new SettingListItem(BackupView.IMPORT, R.string.text_import, 2)
                            .setSubTextResId(R.string.text_import_notes_from_zip));

                    return items;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(items -> ifViewAttachedWithLockCheck(view -> view.onListDataLoaded(items)));
    }

    @Override
    void importDataFromBackup(final String selectedFolderPath, final boolean needDisableSyncLog, final boolean needLogout) {
        // The sync-log choice is written to AppConf before the restore starts. The logout flag is
        // not passed to BackupHelper; the listener keeps it and hands it to the view on success,
        // and the helper's needMigration value is not used.
        AppConf.get().setImportDataNeedSyncDisabled(needDisableSyncLog);
        BackupHelper.restore(selectedFolderPath, new BackupHelper.BackupListener() {
            @Override
            public void onBackupStarted() {
                ifViewAttachedWithLockCheck(BackupView::onBackupStarted);
            }

            @Override
            public void onBackupTitleChanged(int titleResId) {
                ifViewAttachedWithLockCheck(view -> view.onBackupProgressTitle(titleResId));
            }

            @Override
            public void onBackupSuccesful(boolean needMigration) {
                ifViewAttachedWithLockCheck(view -> view.onImportBackupSuccesful(needLogout));
            }

            @Override
            public void onBackupError() {
                ifViewAttachedWithLockCheck(BackupView::onBackupError);
            }

            @Override
            public void onBackupProgressChanged(int progressResId, String fileName) {
                ifViewAttachedWithLockCheck(view -> view.onBackupProgressContent(progressResId, fileName));
            }

            @Override
            public void onBackupIncompatibleDbVersionError(String currentVersion, String backupVersion) {
                ifViewAttachedWithLockCheck(view -> view.onBackupIncompatibleDbVersionError(currentVersion, backupVersion));
            }
        });
    }

    @Override
    void exportDataToBackup(final String selectedFolderPath) {
        // Forwards the same callbacks as the import listener, except that success maps to
        // onExportBackupSuccesful and nothing reaches the view for a version mismatch.
        BackupHelper.export(selectedFolderPath, new BackupHelper.BackupListener() {
            @Override
            public void onBackupStarted() {
                ifViewAttachedWithLockCheck(BackupView::onBackupStarted);
            }

            @Override
            public void onBackupTitleChanged(int titleResId) {
                ifViewAttachedWithLockCheck(view -> view.onBackupProgressTitle(titleResId));
            }

            @Override
            public void onBackupSuccesful(boolean needMigration) {
                ifViewAttachedWithLockCheck(BackupView::onExportBackupSuccesful);
            }

            @Override
            public void onBackupError() {
                ifViewAttachedWithLockCheck(BackupView::onBackupError);
            }

            @Override
            public void onBackupProgressChanged(int progressResId, String fileName) {
                ifViewAttachedWithLockCheck(view -> view.onBackupProgressContent(progressResId, fileName));
            }

            @Override
            public void onBackupIncompatibleDbVersionError(String currentVersion, String backupVersion) {
                //do nothing, cause is export operation
            }
        });
    }

    @Override
    void doLogoutFromAccount() {
        // The view calls this after a successful import when the user chose to log out, so it runs
        // before the app restart.
        NimbusSDK.getAccountManager().logout();

    }

    @Override
    void onPostResumeTrigger() {
        // On every resume, posts a selection event on the bus with the id string "14" and
        // isSelectInList true, for listeners that track which list entry is selected.
        Bus.post(new SelectionViewHolder.SelectionSupport.OnSelectionItemChangeEvent(new SelectionViewHolder.SelectionInfo() {
            @Override
            public String getSelectionId() {
                return String.valueOf(14);
            }

            @Override
            public boolean isSelectInList() {
                return true;
            }
        }));
    }


    @Override
    public void detachView(boolean retainInstance) {
        // Also disposes a pending list load, so its result is not handed on after the view
        // detaches.
        super.detachView(retainInstance);
        if (loadListDisposable != null && !loadListDisposable.isDisposed()) {
            loadListDisposable.dispose();
        }
    }
}
