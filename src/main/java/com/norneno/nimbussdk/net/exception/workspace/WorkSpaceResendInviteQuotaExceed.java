package com.norneno.nimbussdk.net.exception.workspace;

/**
 * The invite was sent again as often as the service allows.
 */
public class WorkSpaceResendInviteQuotaExceed extends RuntimeException {
}
