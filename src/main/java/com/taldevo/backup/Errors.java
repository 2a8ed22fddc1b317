package com.taldevo.backup;

/**
 * Failures reported through {@link BackupProgressListener#onError(Errors)}.
 */
public enum Errors {
    FOUND_SAME_FILE_NAME,
    COPY_FILES_ERROR,
    COMPRESS_ERROR,
    DECOMPRESS_ERROR
}
