package com.norneno.nimbussdk.net.exception.workspace;

/**
 * The action is not allowed in a business organization's workspace.
 */
public class BusinessOrganizationLimitError extends RuntimeException {
}
