package com.norneno.nimbussdk.net.exception.workspace;

import com.norneno.nimbussdk.net.beans.enums.Privilege;

/**
 * The user lacks the named privileges in the workspace for what was asked.
 */
public class WorkSpacePermissionError extends RuntimeException {

    private Privilege[] privileges;

    public WorkSpacePermissionError(Privilege... privileges) {
        this.privileges = privileges;
    }

    public Privilege[] getPrivileges() {
        return privileges;
    }
}
