package com.taldevo.backup;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class BackupManager {

    /**
     * Listener callbacks are made on this background thread, not the caller's.
     */
    private void createBackup(final String where, final ZipFolder zipFolder, final BackupProgressListener listener) {
        // Run it inside of a thread in ordered to avoid to affect on the user UX
        new Thread(new Runnable() {
            @Override
            public void run() {

                if (listener!=null){
                    listener.onStarted();
                    listener.onProgress(Progress.PREPARE_TO_COMPRESS);
                }

                // The folder path is only set by tryStart, so resolve the target against the destination
                String targetPath = TextUtils.isEmpty(where)
                        ? zipFolder.getPath()
                        : where + "/" + new File(zipFolder.getPath()).getName();
                // For example, where "/sdcard/backups" and folder name "photos" give
                // "/sdcard/backups/photos.zip", the same file the zip step writes.
                File target = new File(targetPath+".zip");

                // An existing zip is never overwritten, nor an existing folder used for staging (it is
                // deleted afterwards); onError is followed by onComplete below.
                if (target.exists() || new File(targetPath).exists()){
                    if (listener!=null){
                        listener.onError(Errors.FOUND_SAME_FILE_NAME);
                    }
                }else {

                    // Must run before zipping: it sets the folder path and builds the staging tree
                    // with copied files.
                    zipFolder.tryStart(where,listener);

                    try {
                        if (listener!=null){
                            listener.onProgress(Progress.COMPRESS_FILES);
                        }
                        Utils.zipFolder(zipFolder.getPath(),zipFolder.getPath()+".zip", listener);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (listener!=null){
                            listener.onError(Errors.COMPRESS_ERROR);
                        }
                    }finally {
                        // The staging folder is removed whether or not compression succeeded,
                        // leaving only the zip.
                        Utils.deleteDir(new File(zipFolder.getPath()));
                    }
                }

                // Reached on every path, including after FOUND_SAME_FILE_NAME or COMPRESS_ERROR.
                if (listener!=null){
                    listener.onComplete();
                }

            }
        }).start();
    }


    /**
     * Runs on the caller's thread, unlike createBackup. onComplete fires only if decompression
     * succeeds.
     */
    private void restoreBackUp(String backUpZipFilePath, ArrayList<RestoreBackUpFileItem> backUpFolderItems, BackupProgressListener listener){

        if (listener!=null){
            listener.onStarted();
            listener.onProgress(Progress.DECOMPRESS_FILES);
        }

        // indicates where to un compress folder
        File file = new File(backUpZipFilePath);
        String fname = file.getName();
        int pos = fname.lastIndexOf(".");
        // "/sdcard/b/photos.zip" gives "/sdcard/b/photos". Without an extension, fname stays the
        // bare name with no parent directory.
        if (pos > 0) {
            fname = file.getParent() + "/" + fname.substring(0, pos);
        }
        // Never unzip into a folder that already exists, since it is deleted afterwards.
        String baseName = fname;
        for (int i = 1; new File(fname).exists(); i++) {
            fname = baseName + "_" + i;
        }

        File unzippedFolder;
        String[] path;
        try {
            // un compress backup zip file into external folder
            Utils.decompressZip(backUpZipFilePath, fname, listener);


            if (listener!=null){
                listener.onProgress(Progress.RESTORE_FILES);
            }

            unzippedFolder = new File(fname);
            // Iterate over folders in order to look it inside of unzipped folder.
            for (RestoreBackUpFileItem restoreBackUpFolderItem : backUpFolderItems) {

                // If the folder exist inside of un zipped, it go to be replaced.
                path = Utils.findFilePath(restoreBackUpFolderItem.sourceFolderName, unzippedFolder);

                try {
                    // Only the first match is copied. Items with no match are skipped silently,
                    // and a failed copy is reported without stopping the remaining items.
                    if (path.length > 0){//if exist
                        Utils.copy(new File(path[0]), new File(restoreBackUpFolderItem.destinyFolderPath));
                    }
                } catch (IOException e) {
                    if (listener!=null){
                        listener.onError(Errors.COPY_FILES_ERROR);
                    }
                    e.printStackTrace();
                }
            }

            // Remove un zipped backup folder.
            if (unzippedFolder.exists()) {
                // Skipped if decompression throws, so that unzipped folder is left in place.
                Utils.deleteDir(unzippedFolder);
            }

            if (listener!=null){
                listener.onComplete();
            }

        } catch (IOException e) {

            if (listener!=null){
                listener.onError(Errors.DECOMPRESS_ERROR);
            }

            e.printStackTrace();
        }
    }

    public static Builder getBuilder() {
        // Builder is an inner class, so each call creates its own BackupManager.
        return new BackupManager().new Builder();
    }

    public class Builder {
        private BackupProgressListener listener;

        public Builder addProgressListener(BackupProgressListener listener){
            this.listener = listener;
            return this;
        }

        public void doExport(String pathToSave,ZipFolder zipFolder) {
            createBackup(pathToSave,zipFolder, listener);
        }

        public void doImport(String backUpZipFilePath, ArrayList<RestoreBackUpFileItem> backUpFolderItems) {
            restoreBackUp(backUpZipFilePath,backUpFolderItems,listener);
        }
    }
}
