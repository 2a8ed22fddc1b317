package com.taldevo.backup;

/**
 * One file or folder to take back from an unpacked backup: the name it has inside the backup and
 * the path it is copied to.
 */
public class RestoreBackUpFileItem {

    public final String sourceFolderName;
    public final String destinyFolderPath;

    public RestoreBackUpFileItem(String sourceFolderName, String destinyFolderPath) {
        this.sourceFolderName = sourceFolderName;
        this.destinyFolderPath = destinyFolderPath;
    }
}
