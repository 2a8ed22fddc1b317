package com.norneno.nimbussdk.net.common;

/**
 * Body fields every workspace request carries. Without a workspace id (null or "") the service
 * uses the user's default workspace.
 */
public class Base_Request_Body {
    public String workspaceId;

    public Base_Request_Body() {
    }

    public Base_Request_Body(String workSpaceId) {
        this.workspaceId = workSpaceId;
    }
}
