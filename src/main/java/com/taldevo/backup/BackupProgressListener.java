package com.taldevo.backup;

/**
 * Progress of a backup export or restore run by {@link BackupManager}.
 */
public interface BackupProgressListener {

    void onStarted();

    void onProgress(Progress progressType);

    void onCurrentFileOperate(String operatedFile);

    void onError(Errors errors);

    void onComplete();
}
