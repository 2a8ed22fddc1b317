/*
 * Creates and restores app backups through BackupManager and shows a non-cancelable progress
 * dialog while the work runs. makeBackUp zips db.cfg, the attachments folder and the NimbusNoteDB
 * database into an archive named from the app version and the current time, then exports it to the
 * given path. restoreBackUp first checks the archive's db.cfg with BackupVersionControlUtil, then
 * imports the Attachments and NimbusNoteDB entries back to their live locations. Backup callbacks
 * are posted to the UI thread with runOnUiThread to update the dialog, and the caller's listener
 * hears of success or failure as the dialog is dismissed.
 */
package com.taldevo.nimbusnote.material.v3.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.bvblogic.nimbusnote.R;
import co.lorretia.core.utils.ThemeUtils;
import com.taldevo.backup.BackupManager;
import com.taldevo.backup.BackupStatusListener;
import com.taldevo.backup.Errors;
import com.taldevo.backup.Progress;
import com.taldevo.backup.RestoreBackUpFileItem;
import com.taldevo.backup.ZipFolder;
import com.taldevo.nimbusnote.account.Account;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class BackUpHelper {
    /**
     * NameNotFoundException can come only from the package-info lookup for the version part of the
     * name. The dialog is shown before the export starts and is closed only by onError or
     * onComplete.
     */
    public static void makeBackUp(final Activity activity , String pathToSave , final CreateBackUpListener listener)throws PackageManager.NameNotFoundException{
        final File attachementFileDir = new File(Account.getAttachementFolderPath());
        final File dataBaseFile = activity.getDatabasePath("NimbusNoteDB");
        // Built by plain string concatenation, so it points inside the folder only if the returned
        // folder path ends with a separator.
        File dbfg = new File(Account.getNimbusNoteFolderPath() + "db.cfg");

        ZipFolder attachement = ZipFolder.from(attachementFileDir);

        SimpleDateFormat formatter = new SimpleDateFormat();
        // The default locale date and time text has slashes, spaces and colons swapped so it can
        // sit in a file name, e.g. "a/b c:d" becomes "a.b_c-d".
        String date =  formatter.format(new Date(System.currentTimeMillis())).replace("/" , ".").replace(" " , "_").replace(":" , "-");
        Log.d("simple backup name" , "name: "+date);
        // Resulting name pattern is NimbusNoteApp_v<versionName>_<date>_backup.
        String name = "NimbusNoteApp_v"+activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName+"_"+date+"_backup";
        // The archive holds the config file, the attachments folder and the database file;
        // restoreBackUp later looks for db.cfg and the Attachments and NimbusNoteDB entries.
        ZipFolder zipFolder = new ZipFolder(name);
        zipFolder.addFile(dbfg);
        zipFolder.addFolder(attachement);
        zipFolder.addFile(dataBaseFile);
        // A single-element array lets the anonymous Runnable store the latest compress stage
        // despite the rule that captured locals be final.
        final Progress[] progress = {null};
        // Indeterminate and non-cancelable, themed dark or light to match the app, so only the
        // error or completion callback can close it.
        final MaterialDialog dialog = new MaterialDialog.Builder(activity).cancelable(false).title(R.string.text_backup_create_backup).theme(ThemeUtils.isDarkTheme()?Theme.DARK:Theme.LIGHT).progress(true,0).show();
        BackupManager.getBuilder().addProgressListener(new BackupStatusListener() {

            @Override
            public void onProgress(final Progress progressType) {
                // Updates are skipped once the dialog is no longer showing, for example after an
                // error has already dismissed it.
                if(activity != null && dialog != null && dialog.isShowing()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Any other stage leaves the title unchanged.
                            switch (progressType) {
                                case PREPARE_TO_COMPRESS:
                                    progress[0] = progressType;
                                    dialog.setTitle(R.string.text_backup_preparing_files);
                                    break;
                                case COMPRESS_FILES:
                                    progress[0] = progressType;
                                    dialog.setTitle(R.string.text_backup_compress_files);
                                    break;
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(Errors errors) {
                if(activity != null && dialog != null && dialog.isShowing()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            listener.onError();
                        }
                    });
                }
            }

            @Override
            public void onCurrentFileOperate(final String fileName) {
                if(activity != null && dialog != null && dialog.isShowing()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Content shows the localized file label followed by the name of the
                            // file being processed.
                            dialog.setContent(activity.getString(R.string.text_backup_file) + " " + fileName);
                        }
                    });
                }
            }

            @Override
            public void onComplete() {
                // Unlike the other callbacks, completion has no isShowing guard, so the listener
                // hears of success even if the dialog was already closed.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        listener.onMakeBackUp();
                    }
                });
            }
        }).doExport(pathToSave, zipFolder);
    }

    /**
     * A fresh checker is built per call; it reads the named config entry from the zip and compares
     * the database version stored there.
     */
    private static boolean isValidForImport(Activity activity,String zipFilePath,String confFile){
        BackupVersionControlUtil backupVersionControlUtil = new BackupVersionControlUtil(activity);

        return  backupVersionControlUtil.isValidBackupForImport(zipFilePath,confFile);
    }

    public static void restoreBackUp(final Activity activity,String zipFilePath,final RestoreBackUpListener listener){
        // A null activity or a failed check returns without calling the listener; for a too-new
        // database version the checker has already shown its own error dialog.
        if(activity == null || !isValidForImport(activity, zipFilePath, "db.cfg")){
            return;
        }
        // Each item maps an archive entry name to the on-device path it is restored to.
        ArrayList<RestoreBackUpFileItem> restoreBackUpFileItems = new ArrayList<>();
        restoreBackUpFileItems.add(new RestoreBackUpFileItem("Attachments" , Account.getAttachementFolderPath()));
        restoreBackUpFileItems.add(new RestoreBackUpFileItem("NimbusNoteDB" , activity.getDatabasePath("NimbusNoteDB").getPath()));

        final MaterialDialog dialog = new MaterialDialog.Builder(activity).title(R.string.text_backup_restore_backup).cancelable(false).theme(ThemeUtils.isDarkTheme()?Theme.DARK:Theme.LIGHT).progress(true,0).show();
        BackupManager.getBuilder().addProgressListener(new BackupStatusListener() {
            @Override
            public void onProgress(final Progress progressType) {
                if(activity != null && dialog != null && dialog.isShowing()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            switch (progressType){
                                case DECOMPRESS_FILES:
                                    dialog.setTitle(R.string.text_backup_unzio_files);
                                    break;
                                case RESTORE_FILES:
                                    dialog.setTitle(R.string.text_backup_copy_files);
                                    break;
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(final Errors errors) {
                // Restore errors always dismiss the dialog and notify the listener, with no
                // isShowing guard.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        listener.onError();
                    }
                });
            }

            @Override
            public void onCurrentFileOperate(final String fileName) {
                if(activity != null && dialog != null && dialog.isShowing()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.setContent(activity.getString(R.string.text_backup_file) + " " + fileName);
                        }
                    });
                }
            }

            @Override
            public void onComplete() {
                // Completion is reported only while the dialog is still showing, and the listener
                // runs before the dialog is dismissed.
                if(activity != null && dialog != null && dialog.isShowing()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onRestoreBackUp();
                            dialog.dismiss();
                        }
                    });
                }
            }
        }).doImport(zipFilePath , restoreBackUpFileItems);
    }

    /**
     * Callbacks for makeBackUp, invoked on the UI thread.
     */
    public interface CreateBackUpListener{
        void onMakeBackUp();
        void onError();
    }

    /**
     * Callbacks for restoreBackUp, invoked on the UI thread.
     */
    public interface RestoreBackUpListener{
        void onRestoreBackUp();
        void onError();
    }
}
