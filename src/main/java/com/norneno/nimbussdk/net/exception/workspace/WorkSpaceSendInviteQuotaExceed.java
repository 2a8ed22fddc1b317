package com.norneno.nimbussdk.net.exception.workspace;

/**
 * Unchecked, so callers need not declare it. It carries the workspace's members limit.
 */
public class WorkSpaceSendInviteQuotaExceed extends RuntimeException {

    private long limit;

    public WorkSpaceSendInviteQuotaExceed(long limit) {
        this.limit = limit;
    }

    public long getLimit() {
        return limit;
    }
}
