package com.norneno.nimbussdk.net.exception;

/**
 * Nothing changed on the service since the last sync, so this download step is skipped.
 */
public class NoNeedDownloadSyncException extends RuntimeException {
}
