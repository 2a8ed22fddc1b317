/*
 * Reads the version pair stored in a backup zip's config entry and hands it, together with this
 * app's database version and version name, to a DbVersionListener. The entry's text is expected as
 * number=name; for example, 8=4.1.0 yields backup version 8 and name 4.1.0. Everything runs
 * synchronously on the calling thread. The listener is called at most once, and only when both
 * parts parse.
 */
package co.lorretia.note.utils.backup;

import android.content.pm.PackageManager;

import co.lorretia.note.app.App;
import co.lorretia.note.db.DBHelper;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class BackupVersionControlUtil {
    private final String defaultDbVersionName = "4.x"; // default database version name
    /**
     * This is the version compared against the backup's. The matching name comes from the app's
     * package versionName, not from the database.
     */
    private int currDbVersion = DBHelper.CURRENT_VERSION;
    private String currentDbVersionName;


    public BackupVersionControlUtil(){
        try {
            currentDbVersionName = App.getGlobalAppContext().getPackageManager().getPackageInfo(App.getGlobalAppContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            currentDbVersionName = defaultDbVersionName;
        }
    }


    public void getDBVersionFromInternalDbAndImportBackup(String backupZipPath, String confFilePath, final DbVersionListener listener){
       InputStream inputStream = getInputStreamFromZipFile(backupZipPath, confFilePath);
       getCurrentAndBackupVersions(getConfFileData(inputStream), listener);
    }

    private InputStream getInputStreamFromZipFile(String srcPath, String confFilePath){
        InputStream inputStream = null;
        try {
            ZipFile zipFile = new ZipFile(srcPath);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();

            while (entries.hasMoreElements()){
                ZipEntry entry = entries.nextElement();
                // This is a substring match: the first entry whose name contains confFilePath,
                // such as folder/db.cfg, is used. If none matches or the zip can't be opened, null
                // is returned.
                if(entry.getName().indexOf(confFilePath) != -1){
                    inputStream = zipFile.getInputStream(entry);
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return inputStream;
    }

    /**
     * Reads the whole stream into memory, decodes it as UTF-8 and splits it. Any IOException while
     * reading leaves the result null.
     */
    private String[] getConfFileData(InputStream inputStream){
        BufferedInputStream bufferedInputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        String[] splittedConFileData = null;

        try {
            int bytesRead;
            int bufferSize = 1024;
            byte[] tempBuffer = new byte[bufferSize];

            bufferedInputStream = new BufferedInputStream(inputStream);
            byteArrayOutputStream = new ByteArrayOutputStream();

            while ((bytesRead = bufferedInputStream.read(tempBuffer, 0, bufferSize)) != -1){
                byteArrayOutputStream.write(tempBuffer, 0, bytesRead);
            }

            byte[] confFileContent = byteArrayOutputStream.toByteArray();
            String confFileData = new String(confFileContent, "UTF-8");
            splittedConFileData = parseFileData(confFileData);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The NullPointerException catch keeps a null stream from throwing out of the finally
            // block.
            try {
                byteArrayOutputStream.flush();
                byteArrayOutputStream.close();
                bufferedInputStream.close();
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        return splittedConFileData;
    }

    private String[] parseFileData(String confFileData){
        String[] tempdata = null;
        // Empty text gives null rather than a one-element array. Text without = gives a single
        // element, which later fails on index 1.
        if(confFileData != null && !confFileData.equals("")){
            tempdata = confFileData.split("=");
        }
        return tempdata;
    }

    private void getCurrentAndBackupVersions(String[] splittedConFileData, DbVersionListener listener){
        if(splittedConFileData != null){
                int backupDbVersion;
                String backupDbVersionName;
                try {
                    // Only the first two parts are used, and they are not trimmed. 8=4.1.0 gives 8
                    // and 4.1.0, while spaces around the number make parseInt fail, and the method
                    // returns without calling the listener.
                    backupDbVersion = Integer.parseInt(splittedConFileData[0]);
                    backupDbVersionName = splittedConFileData[1];
                } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                    return;
                }

                if(listener != null){
                    listener.onGetDbVersions(currDbVersion, backupDbVersion, currentDbVersionName, backupDbVersionName);
                }
        }
    }


    public interface DbVersionListener{
        void onGetDbVersions(int currVersion, int backupVersion, String currentVersionName, String backupVersionName);
    }

}
