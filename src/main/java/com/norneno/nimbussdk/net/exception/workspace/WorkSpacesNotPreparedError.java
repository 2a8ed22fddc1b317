package com.norneno.nimbussdk.net.exception.workspace;

/**
 * The service has not made the account's workspaces yet (e.g. right after sign-up).
 */
public class WorkSpacesNotPreparedError extends RuntimeException {
}
