/*
 * Creates and restores zip backups of the note database, its db.cfg and the attachment folder
 * through BackupManager, and reports every progress stage to an optional BackupListener. Each
 * callback is posted through HandlerUtils and null-checks the listener inside the posted task, so
 * listener may be null. export builds the archive layout and starts the export right away. restore
 * first reads the archive's db.cfg on a new thread through BackupVersionControlUtil, then uses the
 * stored version number to choose where the database file goes before importing.
 */
package com.taldevo.nimbusnote.material.v4.utils.backup;

import android.content.pm.PackageManager;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import com.bvblogic.nimbusnote.R;
import com.taldevo.backup.BackupManager;
import com.taldevo.backup.BackupProgressListener;
import com.taldevo.backup.Errors;
import com.taldevo.backup.Progress;
import com.taldevo.backup.RestoreBackUpFileItem;
import com.taldevo.backup.ZipFolder;
import com.taldevo.nimbusnote.account.AccountCompat;
import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.material.v4.utils.HandlerUtils;
import com.taldevo.nimbusnote.utils.AppConf;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class BackupHelper {

    /**
     * Used as the archive name only when the app's own package info cannot be read, in which case
     * the name carries no timestamp.
     */
    private final static String defaultBackupFileName = "NimbusNoteApp_v4.x";

    public static void export(String dest, BackupListener listener) {
        // The parent of the external cache dir is the app's external storage root, where
        // attachments live under NimbusNote/Norneno/Attachments.
        String dirAAP = App.getGlobalAppContext().getExternalCacheDir().getParentFile().getPath();
        final File app_attachments = new File(dirAAP + "/NimbusNote/Norneno/Attachments");

        final File datebase = new File(App.getGlobalAppContext().getFilesDir(), "NimbusNoteDB4.realm");
        // The folder path is joined to "db.cfg" without a separator, so it has to end with one to
        // name a file inside that folder.
        final File db_cfg = new File(AccountCompat.getNimbusNoteFolderPath() + "db.cfg");

        final ZipFolder attach = ZipFolder.from(app_attachments);


        String dateNow;
        // The default pattern depends on the locale. The replacements turn slashes into dots,
        // spaces into underscores and colons into hyphens, so the result can be used inside a file
        // name.
        SimpleDateFormat dateFormat = new SimpleDateFormat();
        long date = System.currentTimeMillis();
        dateNow = dateFormat.format(new Date(date));
        dateNow = dateNow.replace("/", ".");
        dateNow = dateNow.replace(" ", "_");
        dateNow = dateNow.replace(":", "-");

        String backupFileName = defaultBackupFileName;
        try {
            backupFileName = "NimbusNoteApp_v" + App.getGlobalAppContext().getPackageManager().getPackageInfo(App.getGlobalAppContext().getPackageName(), 0).versionName + "_" + dateNow + "_backup";
        } catch (PackageManager.NameNotFoundException e) {
        }

        // The archive holds three entries: db.cfg, the attachments folder and the realm database.
        // db.cfg is the entry that restore later reads to get the version.
        ZipFolder parent = new ZipFolder(backupFileName);
        parent.addFile(db_cfg);
        parent.addFolder(attach);
        parent.addFile(datebase);


        // The first title is posted before the export starts, so it is queued ahead of the
        // callbacks that follow.
        HandlerUtils.post(() -> {
            if (listener != null) listener.onBackupTitleChanged(R.string.text_backup_create_backup);
        });
        BackupManager.getBuilder().addProgressListener(new BackupProgressListener() {
            @Override
            public void onComplete() {
                HandlerUtils.post(() -> {
                    if (listener != null) listener.onBackupSuccesful(false);
                });
            }

            @Override
            public void onCurrentFileOperate(String fileName) {
                HandlerUtils.post(() -> {
                    if (listener != null)
                        listener.onBackupProgressChanged(R.string.text_backup_file, fileName);
                });
            }


            @Override
            public void onStarted() {
                HandlerUtils.post(() -> {
                    if (listener != null) listener.onBackupStarted();
                });
            }

            @Override
            public void onProgress(Progress p) {
                HandlerUtils.post(() -> {
                    int title;
                    // Only the two compression stages have titles. Any other stage returns early
                    // and leaves the current title unchanged.
                    switch (p) {
                        case PREPARE_TO_COMPRESS:
                            title = R.string.text_backup_preparing_files;
                            break;
                        case COMPRESS_FILES:
                            title = R.string.text_backup_compress_files;
                            break;
                        default:
                            return;

                    }

                    if (listener != null) listener.onBackupTitleChanged(title);
                });

            }

            @Override
            public void onError(Errors e) {
                HandlerUtils.post(() -> {
                    if (listener != null) listener.onBackupError();
                });
            }
        }).doExport(dest, parent);
    }


    /**
     * If db.cfg is missing from the archive or cannot be parsed, the version callback is never
     * run, so nothing is imported and no listener method is called.
     */
    public static void restore(String restoreZipPath, BackupListener listener) {
        // The version check and the import run on a new thread. The incompatibility callback below
        // is posted like the other callbacks.
        new Thread(() -> {

            ckeckIfValidBackupForImport(restoreZipPath, "db.cfg", (currentVersion, backupVersion, currVersionName, backupVersionName) -> {

                // A backup with a higher version number than the app's own is refused, and only
                // the incompatibility callback is sent.
                if (backupVersion > currentVersion) {
                    HandlerUtils.post(() -> {
                        if (listener != null)
                            listener.onBackupIncompatibleDbVersionError(currVersionName, backupVersionName);
                    });
                } else {

                    boolean is3xDbBackup;
                    boolean is400or401DbBackup;

                    // The two thresholds overlap. For example, backupVersion 5 sets both flags,
                    // but the is3xDbBackup branch below comes first; 7 sets only
                    // is400or401DbBackup; 8 and above set neither.
                    if (backupVersion <= 6) {
                        is3xDbBackup = true;
                    } else {
                        is3xDbBackup = false;
                    }

                    if (backupVersion <= 7) {
                        is400or401DbBackup = true;
                    } else {
                        is400or401DbBackup = false;
                    }

                    // Migration is flagged for every backup except the 3x case, and autosync is
                    // switched off before any files are replaced.
                    AppConf.get().setNeed4xDbMigration(is3xDbBackup ? false : true);
                    AppConf.get().setAutosyncEnabled(false);


                    final ArrayList<RestoreBackUpFileItem> backupPathsList = new ArrayList<>();
                    // Each item pairs an archive name with a target path for doImport. Attachments
                    // are always included, plus exactly one database target chosen by the flags
                    // below.
                    backupPathsList.add(new RestoreBackUpFileItem("Attachments", AccountCompat.getAttachementFolderPath()));

                    // The order matters: a version of 6 or lower matches both flags, so the 3x
                    // check must come before the 400or401 check.
                    if (is3xDbBackup) {
                        backupPathsList.add(new RestoreBackUpFileItem("NimbusNoteDB", App.getGlobalAppContext().getDatabasePath("NimbusNoteDB").getPath()));
                    } else if (is400or401DbBackup) {
                        backupPathsList.add(new RestoreBackUpFileItem("NimbusNoteDB4.realm", AccountCompat.getNorneNoFolderDbPath() + "NimbusNoteDB4.realm"));
                    } else {
                        backupPathsList.add(new RestoreBackUpFileItem("NimbusNoteDB4.realm", App.getGlobalAppContext().getFilesDir().getAbsolutePath() + "/NimbusNoteDB4.realm"));
                    }

                    HandlerUtils.post(() -> {
                        if (listener != null)
                            listener.onBackupTitleChanged(R.string.text_backup_restore_backup);
                    });

                    BackupManager.getBuilder().addProgressListener(new BackupProgressListener() {
                        @Override
                        public void onStarted() {
                            HandlerUtils.post(() -> {
                                if (listener != null) listener.onBackupStarted();
                            });
                        }

                        @Override
                        public void onComplete() {
                            HandlerUtils.post(() -> {
                                // The is3xDbBackup flag is passed on as mergeImportedNotesToDb, so
                                // only 3x backups ask the listener to merge.
                                if (listener != null) listener.onBackupSuccesful(is3xDbBackup);
                            });
                        }

                        @Override
                        public void onCurrentFileOperate(String fileName) {
                            HandlerUtils.post(() -> {
                                if (listener != null)
                                    listener.onBackupProgressChanged(R.string.text_backup_file, fileName);
                            });
                        }

                        @Override
                        public void onProgress(Progress p) {
                            HandlerUtils.post(() -> {
                                int title;
                                switch (p) {

                                    // Only the decompress and copy stages have titles. Any other
                                    // stage leaves the title unchanged.
                                    case DECOMPRESS_FILES:
                                        title = R.string.text_backup_unzio_files;
                                        break;
                                    case RESTORE_FILES:
                                        title = R.string.text_backup_copy_files;
                                        break;
                                    default:
                                        return;

                                }

                                if (listener != null) listener.onBackupTitleChanged(title);
                            });
                        }

                        @Override
                        public void onError(Errors e) {
                            HandlerUtils.post(() -> {
                                if (listener != null) listener.onBackupError();
                            });
                        }
                    }).doImport(restoreZipPath, backupPathsList);
                }
            });
        }).start();

    }

    /**
     * Runs on the caller's thread, which in restore is the new worker thread, so the zip read does
     * not run on the thread that called restore.
     */
    private static void ckeckIfValidBackupForImport(String restoreZipPath, String dbCfgFileName, BackupVersionControlUtil.DbVersionListener listener) {
        BackupVersionControlUtil backupVersionControlUtil = new BackupVersionControlUtil();
        backupVersionControlUtil.getDBVersionFromInternalDbAndImportBackup(restoreZipPath, dbCfgFileName, listener);
    }

    public interface BackupListener {

        void onBackupTitleChanged(@StringRes int title);

        void onBackupProgressChanged(@StringRes int title, @Nullable String subtitle);

        void onBackupStarted();

        void onBackupSuccesful(boolean mergeImportedNotesToDb);

        void onBackupError();

        void onBackupIncompatibleDbVersionError(String currentVer, String backupVer);
    }
}
