package com.norneno.nimbussdk.net.exception.workspace;

/**
 * The current workspace is no longer among the user's workspaces.
 */
public class WorkSpacesAccessError extends RuntimeException {
}
