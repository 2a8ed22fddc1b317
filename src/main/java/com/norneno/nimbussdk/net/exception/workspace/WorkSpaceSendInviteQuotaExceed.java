package com.norneno.nimbussdk.net.exception.workspace;

/**
 * Unchecked and carries no data, so the type alone signals the condition.
 */
public class WorkSpaceSendInviteQuotaExceed extends RuntimeException {
}
