/*
 * Backs the backup panel by building its two list rows and by passing export and import requests
 * to BackupHelper. BackupHelper's listener callbacks are mapped onto BackupView calls through
 * ifViewAttachedWithLockCheck. Both export overloads share one listener field; each import call
 * creates its own listener so that it can carry isNeedLogout into the success callback. Both
 * imports save the manual-sync setting before the restore starts, and detachView cancels any list
 * load still pending.
 */
package co.lorretia.note.fragment.settings.backup;

import android.net.Uri;
import android.os.ParcelFileDescriptor;

import co.lorretia.core.R;
import co.lorretia.core.bus.Bus;
import co.lorretia.note.adapter.base.interfaces.SelectionItem;
import co.lorretia.note.adapter.common.CommonListItem;
import co.lorretia.note.utils.AppConf;
import co.lorretia.note.utils.backup.BackupHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

class BackupSettingsPresenterImpl extends BackupPresenter{

    private Disposable loadListDisposable;

    /**
     * Shared by both exportDataToBackup overloads; a success is reported as
     * onExportBackupSuccesful, and allowEmailSupportBackup is ignored.
     */
    BackupHelper.BackupListener exportBackupListener = new BackupHelper.BackupListener() {
        @Override
        public void onBackupStarted() {
            BackupSettingsPresenterImpl.this.ifViewAttachedWithLockCheck(BackupView::onBackupStarted);
        }

        @Override
        public void onBackupTitleChanged(int titleResId) {
            BackupSettingsPresenterImpl.this.ifViewAttachedWithLockCheck(view -> view.onBackupProgressTitle(titleResId));
        }

        @Override
        public void onBackupSuccesful(boolean allowEmailSupportBackup) {
            BackupSettingsPresenterImpl.this.ifViewAttachedWithLockCheck(BackupView::onExportBackupSuccesful);
        }

        @Override
        public void onBackupError() {
            BackupSettingsPresenterImpl.this.ifViewAttachedWithLockCheck(BackupView::onBackupError);
        }

        @Override
        public void onBackupIncompatibleDbVersionError(String currentVersionName, String backupVersionName) {

        }

        @Override
        public void onBackupProgressChanged(int percent, String info) {
            BackupSettingsPresenterImpl.this.ifViewAttachedWithLockCheck(view -> view.onBackupProgressContent(percent, info));
        }
    };


    @Override
    void loadList() {
        // Any earlier load still running is disposed first, so only the latest call delivers a
        // list.
        if(loadListDisposable != null && !loadListDisposable.isDisposed()) loadListDisposable.dispose();
        // Observable.just(true) only triggers the map on a new thread; the boolean itself is not
        // used.
        loadListDisposable = Observable.just(true)
                .subscribeOn(Schedulers.newThread())
                .map(aBoolean -> {
                    // Two TWO_LINE items with ids 101 (export) and 102 (import), matching the
                    // fragment's click switch, each with a subtitle.
                    List<CommonListItem> list = new ArrayList<>();

                    //export

                    list.add(new CommonListItem(101, R.string.text_export, CommonListItem.TWO_LINE)
                            .setSubTextResId(R.string.text_export_notes_from_zip));

                    //import

                    list.add(new CommonListItem(102, R.string.text_import, CommonListItem.TWO_LINE)
                            .setSubTextResId(R.string.text_import_notes_from_zip));

                    return list;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    ifViewAttachedWithLockCheck(view -> view.onListDataLoaded(data));
                });
    }

    @Override
    void importDataFromBackup(String filePath, boolean isSyncLogDisabled, boolean isNeedLogout) {
        // The manual-sync setting is written before the restore begins and stays written whether
        // or not the restore succeeds.
        AppConf.get().setOnlyManualSyncEnabled(isSyncLogDisabled);

        // Each call builds a fresh listener so that the success callback can pass this call's
        // isNeedLogout to the view.
        BackupHelper.restore(filePath, new BackupHelper.BackupListener() {
            @Override
            public void onBackupStarted() {
                BackupSettingsPresenterImpl.this.ifViewAttachedWithLockCheck(BackupView::onBackupStarted);
            }

            @Override
            public void onBackupTitleChanged(int titleResId) {
                BackupSettingsPresenterImpl.this.ifViewAttachedWithLockCheck(view -> view.onBackupProgressTitle(titleResId));
            }

            @Override
            public void onBackupSuccesful(boolean allowEmailSupportBackup) {
                BackupSettingsPresenterImpl.this.ifViewAttachedWithLockCheck(view -> view.onImportBackupSuccesful(isNeedLogout));
            }

            @Override
            public void onBackupError() {
                BackupSettingsPresenterImpl.this.ifViewAttachedWithLockCheck(BackupView::onBackupError);
            }

            @Override
            public void onBackupIncompatibleDbVersionError(String currentVersionName, String backupVersionName) {
                BackupSettingsPresenterImpl.this.ifViewAttachedWithLockCheck(view -> view.onBackupIncompatibleDbVersionError(currentVersionName, backupVersionName));
            }

            @Override
            public void onBackupProgressChanged(int percent, String info) {
                BackupSettingsPresenterImpl.this.ifViewAttachedWithLockCheck(view -> view.onBackupProgressContent(percent, info));
            }
        });
    }

    @Override
    void importDataFromBackup(Uri uri, boolean isSyncLogDisabled, boolean isNeedLogout) {
        AppConf.get().setOnlyManualSyncEnabled(isSyncLogDisabled);

        // Same callback mapping as the file-path overload, but the restore reads from a content
        // Uri returned by the system picker.
        BackupHelper.restore(uri, new BackupHelper.BackupListener() {
            @Override
            public void onBackupStarted() {
                BackupSettingsPresenterImpl.this.ifViewAttachedWithLockCheck(BackupView::onBackupStarted);
            }

            @Override
            public void onBackupTitleChanged(int titleResId) {
                BackupSettingsPresenterImpl.this.ifViewAttachedWithLockCheck(view -> view.onBackupProgressTitle(titleResId));
            }

            @Override
            public void onBackupSuccesful(boolean allowEmailSupportBackup) {
                BackupSettingsPresenterImpl.this.ifViewAttachedWithLockCheck(view -> view.onImportBackupSuccesful(isNeedLogout));
            }

            @Override
            public void onBackupError() {
                BackupSettingsPresenterImpl.this.ifViewAttachedWithLockCheck(BackupView::onBackupError);
            }

            @Override
            public void onBackupIncompatibleDbVersionError(String currentVersionName, String backupVersionName) {
                BackupSettingsPresenterImpl.this.ifViewAttachedWithLockCheck(view -> view.onBackupIncompatibleDbVersionError(currentVersionName, backupVersionName));
            }

            @Override
            public void onBackupProgressChanged(int percent, String info) {
                BackupSettingsPresenterImpl.this.ifViewAttachedWithLockCheck(view -> view.onBackupProgressContent(percent, info));
            }
        });
    }

    @Override
    void exportDataToBackup(String destinationFolder) {
        // A new file name is generated for each export, and the folder path comes from the in-app
        // folder dialog.
        BackupHelper.export(destinationFolder, BackupHelper.getBackupFileName(), exportBackupListener);
    }

    @Override
    void exportDataToBackup(ParcelFileDescriptor pfd) {
        // The descriptor was opened for writing by the fragment; BackupHelper receives it together
        // with a freshly generated file name.
        BackupHelper.export(pfd, BackupHelper.getBackupFileName(), exportBackupListener);
    }

    @Override
    void onPostResumeTrigger() {
        // Posts a SelectionItem whose value is the string "14" to the app bus on every resume.
        Bus.post((SelectionItem) () -> String.valueOf(14));
    }

    @Override
    public void detachView(boolean destroyImmediately) {
        super.detachView(destroyImmediately);
        // Disposal runs after the base detach, so a pending list load no longer delivers once the
        // view is gone.
        if(loadListDisposable != null && !loadListDisposable.isDisposed()) loadListDisposable.dispose();
    }
}
