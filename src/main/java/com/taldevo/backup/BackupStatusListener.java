package com.taldevo.backup;

/**
 * The 3.x name of {@link BackupProgressListener}: the same callbacks less the start, which the 3.x
 * backup screen does not watch.
 */
public interface BackupStatusListener extends BackupProgressListener {

    @Override
    default void onStarted() {
    }
}
