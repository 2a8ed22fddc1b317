package com.norneno.nimbussdk.net.exception.workspace;

/**
 * Access to a workspace (not the current one) is suspended.
 */
public class WorkSpaceSuspendError extends RuntimeException {
}
