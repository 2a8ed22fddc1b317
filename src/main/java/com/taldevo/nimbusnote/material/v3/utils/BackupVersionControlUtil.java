/*
 * Decides whether a backup zip can be imported by reading a small config entry from it and
 * comparing the database version stored there with DBHelper.CURRENT_VERSION. The entry is found by
 * substring match on entry names, read fully as UTF-8 and split on '=' into the result field:
 * first the backup database version, then the app version name. A higher backup version makes the
 * construction of BadDbVersionException show an error dialog on the activity, and the check
 * returns false; parse failures also return false.
 */
package com.taldevo.nimbusnote.material.v3.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.bvblogic.nimbusnote.R;
import co.lorretia.core.utils.ThemeUtils;
import co.lorretia.note.db.DBHelper;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class BackupVersionControlUtil {

    private final int currDbVersion = DBHelper.CURRENT_VERSION;
    /**
     * Fallback name shown in the error dialog if the package lookup in the constructor fails.
     */
    private String currentDbVersionName = "3.x";
    private Activity activity;
    /**
     * Config contents split on '=', filled by parseFileData and read by
     * compareCurrentAndBackupVersionCode; stays null when the contents are empty.
     */
    private String[] result;

    public BackupVersionControlUtil(Activity activity) {
        this.activity = activity;
        try {
            this.currentDbVersionName = activity
                    .getPackageManager()
                    .getPackageInfo(activity.getPackageName(),0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * True unless the stored database version exceeds the current one or the contents fail to
     * parse; e.g. "5=3.2" with current version 6 passes, while "7=3.4" fails.
     */
    public boolean isValidBackupForImport(String zipFilePath, String confFileName) {
        InputStream inputStream = getInputStreamFromZipFile(zipFilePath, confFileName);
        getConfFileData(inputStream);

        boolean isCurrentVersionUpToDate = true;
        try {
            compareCurrentAndBackupVersionCode();
        } catch ( BadDbVersionException e) {
            e.printStackTrace();
            isCurrentVersionUpToDate = false;
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
            isCurrentVersionUpToDate = false;
        }

        return isCurrentVersionUpToDate;
    }


    private void showBadDbVersionDialog(String currVersionName, String backupVersionName) {
        String errorContentText = String.format("Backup from Nimbus Note %s isn't compatible with %s version. Update app for %s or above",
                backupVersionName , currVersionName , backupVersionName);

        if (activity != null) {
            new MaterialDialog.Builder(activity)
                    .theme(ThemeUtils.isDarkTheme() ? Theme.DARK : Theme.LIGHT)
                    .title(R.string.text_backup_import_error)
                    .content(errorContentText)
                    .positiveColorRes(R.color.primary)
                    .positiveText(activity.getString(R.string.text_ok_change_tags_activity))
                    .show();
        }


    }

    /**
     * Returns a stream for the first entry whose name contains confFileName anywhere, or null if
     * none matches or the zip cannot be opened.
     */
    private InputStream getInputStreamFromZipFile(String zipFilePath, String confFileName) {
        InputStream zis = null;
        try {
            ZipFile zFile = new ZipFile(zipFilePath);
            ZipEntry ze;
            Enumeration<? extends ZipEntry> zipFileEntries = zFile.entries();

            while (zipFileEntries.hasMoreElements()) {
                ze = zipFileEntries.nextElement();

                if (ze.getName().indexOf(confFileName) != -1) {
                    zis = zFile.getInputStream(ze);
                    break;
                }
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return zis;
    }


    /**
     * Copies the stream in 1024-byte chunks into memory, decodes it as UTF-8 and hands it to
     * parseFileData; the finally block closes each stream and catches the null-pointer case where
     * a stream was never set.
     */
    private String[] getConfFileData(InputStream is) {
        int nRead;
        byte[] tempBuff;
        String content;
        BufferedInputStream bis = null;
        ByteArrayOutputStream bos = null;

        try {
            bis = new BufferedInputStream(is);
            bos = new ByteArrayOutputStream();
            tempBuff = new byte[1024];
            int tempSize = tempBuff.length;
            while ((nRead = bis.read(tempBuff, 0, tempSize)) != -1) {
                bos.write(tempBuff, 0, nRead);
            }
            tempBuff = bos.toByteArray();
            content = new String(tempBuff, "UTF-8");
            parseFileData(content);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                bos.flush();
                bos.close();
                bis.close();
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }
        }
        return result;
    }

    private void parseFileData(String content) {
        if (content != null && !content.equals("")) {
            // For "7=3.4" this yields ["7", "3.4"]; whitespace around either part is kept.
            result = content.split("=");
        }
    }


    private void compareCurrentAndBackupVersionCode()
            throws BadDbVersionException {
        if (result != null) {
            // A non-numeric first part throws NumberFormatException and content without '=' throws
            // ArrayIndexOutOfBoundsException; the caller treats both as invalid.
            final int backupDbVersion = Integer.parseInt(result[0]);
            final String backupVersionName = result[1];

            // Only a newer backup is rejected; equal or older database versions pass.
            if (backupDbVersion > currDbVersion) {
                throw new BadDbVersionException(currentDbVersionName, backupVersionName);
            }
        }

    }

    /**
     * Building this exception shows the incompatibility dialog as a side effect, so the dialog
     * appears whenever the version comparison throws.
     */
    private class BadDbVersionException extends Exception {
        public BadDbVersionException(String currVersionName, String backupVersionName) {
            showBadDbVersionDialog(currVersionName, backupVersionName);
        }
    }
}
