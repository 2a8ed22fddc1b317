package com.norneno.nimbussdk.net.exception.workspace;

/**
 * Access to the current workspace is suspended.
 */
public class CurrentWorkSpaceSuspendError extends RuntimeException {
}
