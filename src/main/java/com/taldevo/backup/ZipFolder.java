/*
 * Describes a folder tree, either read from an existing directory or assembled with addFolder and
 * addFile, and writes it to disk. tryStart creates this folder's directory, recurses into each
 * subfolder with its own path as the parent, and then copies its own files in through the
 * superclass. Children wait in list fields until getSubFolders or getFiles copies them into the
 * array fields.
 */
package com.taldevo.backup;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;

public class ZipFolder extends AbstractZipFolder{

    private File[] files;
    private ZipFolder[] subFolders;
    private String name;
    private String path;
    private ArrayList<ZipFolder> tempFoldersList;
    private ArrayList<File> tempFilesList;


    public ZipFolder(String name) {
        this.name = name;
    }

    public static ZipFolder from(File file){

        ZipFolder folder = new ZipFolder(file.getName());

        folder.setFilesForFolder(file);
        return folder;
    }


    private void setFilesForFolder(File folder){
        for (final File fileEntry : folder.listFiles()) {
            if (fileEntry.isDirectory()) {
                // Each subdirectory becomes its own ZipFolder through a recursive call, so the
                // whole directory tree is mirrored.
                addFolder(from(fileEntry));
            } else {
                addFile(fileEntry);
            }
        }
    }

    public void addFolder(ZipFolder zipFolder){
        if (tempFoldersList == null){
            tempFoldersList = new ArrayList<>();
        }
        tempFoldersList.add(zipFolder);
    }

    public void addFile(File file){
        if (tempFilesList== null){
            tempFilesList = new ArrayList<>();
        }
        tempFilesList.add(file);
    }

    public void tryStart(String path, BackupProgressListener listener){

        // A null or empty path keeps whatever path was set before, and getPath still joins that
        // value with name.
        if(!TextUtils.isEmpty(path)){
            this.path = path;
        }

        File folder = new File(getPath());
        if (!folder.exists()){
            // mkdir creates only the last path level, so the parent must already exist. The
            // recursion below makes each parent before its children.
            folder.mkdir();
        }

        subFolders = getSubFolders();

        if (subFolders != null){
            for (ZipFolder zipFolder : subFolders) {
                // Each child is placed under this folder's full path. For example, path
                // "/sdcard/out" with name "data" puts the child's directory inside
                // "/sdcard/out/data".
                zipFolder.tryStart(getPath(), listener);
            }
        }

        // Files are copied only after every subfolder has been written.
        super.onCreate(getPath(), listener);
    }


    @Nullable
    public ZipFolder[] getSubFolders() {
        if (tempFoldersList!= null){
            // The array is rebuilt from the list on each call. If nothing was added, the field
            // stays null.
            subFolders = new ZipFolder[tempFoldersList.size()];
            int index = 0;
            for (ZipFolder zipFolder: tempFoldersList) {
                subFolders[index] = zipFolder;
                index++;
            }
        }
        return subFolders;
    }

    @Nullable
    public File[] getFiles() {
        if (tempFilesList!= null){
            files = new File[tempFilesList.size()];
            int index = 0;
            for (File file: tempFilesList) {
                files[index] = file;
                index++;
            }
        }
        return files;
    }

    @NonNull
    public String getPath() {
        // For example, path "/sdcard/out" and name "data" give "/sdcard/out/data".
        return path+"/"+name;
    }

    @Nullable
    @Override
    public File[] onGetParrentFiles() {
        return getFiles();
    }

}
