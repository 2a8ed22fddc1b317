/*
 * Reads a backup archive's config entry and reports its database version next to the app's own.
 * The archive entry is opened as a stream, read fully as UTF-8, split on "=", and handed to the
 * listener as a number and a name. The constructor fills in the current version name, and
 * currDbVersion holds the number that backups are compared against. A failure at any step ends in
 * a null or an early return, and then the listener is not called.
 */
package com.taldevo.nimbusnote.material.v4.utils.backup;

import android.content.pm.PackageManager;

import com.taldevo.nimbusnote.application.App;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class BackupVersionControlUtil {

    public interface DbVersionListener {
        void onGetDbVersions(int currVersion, int backupVersion, String currVersionName, String backupVersionName);
    }

    /**
     * The app's own database version that is passed to the listener as currVersion. BackupHelper
     * refuses any backup whose number is higher than this.
     */
    private int currDbVersion = 11;

    private final String defaultDbVersionName = "4.x";
    private String currentDbVersionName;

    /**
     * Uses the installed app's versionName as the current name and falls back to "4.x" when the
     * package info cannot be found.
     */
    public BackupVersionControlUtil() {
        try {
            currentDbVersionName = App.getGlobalAppContext().getPackageManager().getPackageInfo(App.getGlobalAppContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            currentDbVersionName = defaultDbVersionName;
        }
    }


    /**
     * Runs all three steps on the calling thread. The listener is called synchronously, before
     * this method returns, or not at all.
     */
    public void getDBVersionFromInternalDbAndImportBackup(String restoreZipPath, String confFileName, BackupVersionControlUtil.DbVersionListener listener) {
        InputStream inputS = getInputStreamFromZipFile(restoreZipPath, confFileName);

        String[] confData = getConfFileData(inputS);

        getCurrentAndBackupVersions(confData, listener);
    }

    private InputStream getInputStreamFromZipFile(String restoreZipPath, String confFileName) {
        ZipFile zipFile = null;
        InputStream is = null;
        try {
            zipFile = new ZipFile(restoreZipPath);

            Enumeration entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry e = (ZipEntry) entries.nextElement();

                // Matches by substring, not by exact name. The first entry whose path contains
                // confFileName is used, so a file in a subfolder also matches.
                if (e.getName().indexOf(confFileName) != -1) {
                    is = zipFile.getInputStream(e);
                    break;
                }
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        // Returns null when no entry matches or the archive cannot be opened.
        return is;

    }

    /**
     * Reads the whole stream into memory in 1024-byte chunks. A read failure, including one caused
     * by a null stream, leads to null. The NullPointerException catch covers closing a stream that
     * is null.
     */
    private String[] getConfFileData(InputStream inputS) {

        BufferedInputStream bin = null;
        ByteArrayOutputStream bos = null;
        String[] array = null;
        try {
            bin = new BufferedInputStream(inputS);
            bos = new ByteArrayOutputStream();
            byte[] buff = new byte[1024];
            int i = 0;
            while ((i = bin.read(buff, 0, buff.length)) != -1) {
                bos.write(buff, 0, i);
            }

            byte[] bdata = bos.toByteArray();
            String config = new String(bdata, "UTF-8");
            array = parseFileData(config);
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            try {
                bos.flush();
                bos.close();
                bin.close();
                inputS.close();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException ne) {
                ne.printStackTrace();
            }
        }

        return array;

    }

    private String[] parseFileData(String config) {

        // For example, "7=x" splits into "7" and "x". Any further "=" produces extra parts, which
        // the caller ignores.
        if ((config != null) && (!config.equals("")))
            return config.split("=");
        else
            return null;
    }

    /**
     * The first part must parse as an int and a second part must exist. Otherwise, as with null
     * data, the listener is never called.
     */
    private void getCurrentAndBackupVersions(String[] dataArray, DbVersionListener listener) {
        if (dataArray != null) {
            int backupDbVersion;
            String backupVersionName;
            try {
                backupDbVersion = Integer.parseInt(dataArray[0]);
                backupVersionName = dataArray[1];
            } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
                return;
            }

            if (listener != null)
                listener.onGetDbVersions(currDbVersion, backupDbVersion, currentDbVersionName, backupVersionName);
        }

    }


}
