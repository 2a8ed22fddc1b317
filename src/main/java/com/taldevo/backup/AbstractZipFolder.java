/*
 * Copies a list of files supplied by a subclass into a destination folder, reporting each file
 * path to an optional listener before it is copied. onCreate records the destination and then
 * starts the copy, so the path is always set before use.
 */
package com.taldevo.backup;

import android.support.annotation.Nullable;

import java.io.File;
import java.io.IOException;

public abstract class AbstractZipFolder {

    private String parrentPath;

    public void onCreate(String parrentPath, BackupProgressListener listener) {
        this.parrentPath = parrentPath;
        copyParrentFiles(onGetParrentFiles(), listener);
    }

    private void copyParrentFiles(File[] files , BackupProgressListener listener) {
        if (files != null && files.length > 0){
            File destiny;
            try{
                // The loop sits inside the try, so the first IOException skips all remaining files
                // and reports COPY_FILES_ERROR once.
                for (File file : files) {

                    if (listener!=null){
                        listener.onCurrentFileOperate(file.getPath());
                    }

                    // The destination keeps the source file's name, e.g. "/sdcard/out" and "a.txt"
                    // give "/sdcard/out/a.txt".
                    destiny = new File(parrentPath + "/" + file.getName());

                    Utils.copy(file, destiny);
                }
            }catch (IOException e){
                e.printStackTrace();
                if (listener!=null){
                    listener.onError(Errors.COPY_FILES_ERROR);
                }
            }
        }
    }

    /**
     * Function to provide files path witch is inside of the root folder.
     */
    @Nullable
    abstract File[] onGetParrentFiles();
}
