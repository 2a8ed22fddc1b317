package com.taldevo.backup;

/**
 * Stages reported through {@link BackupProgressListener#onProgress(Progress)}.
 */
public enum Progress {
    PREPARE_TO_COMPRESS,
    COMPRESS_FILES,
    DECOMPRESS_FILES,
    RESTORE_FILES
}
