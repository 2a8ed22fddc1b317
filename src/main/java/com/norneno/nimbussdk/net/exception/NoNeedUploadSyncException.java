package com.norneno.nimbussdk.net.exception;

/**
 * Nothing changed on the device since the last sync, so this upload step is skipped.
 */
public class NoNeedUploadSyncException extends RuntimeException {
}
