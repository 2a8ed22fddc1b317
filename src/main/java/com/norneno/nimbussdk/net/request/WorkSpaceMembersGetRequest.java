/*
 * Builds the get-workspace-members request for one workspace.
 */
package com.norneno.nimbussdk.net.request;

import com.norneno.nimbussdk.net.common.Base_Request;

public class WorkSpaceMembersGetRequest extends Base_Request {

  private Body body;

  public WorkSpaceMembersGetRequest(String workSpaceId) {
    super("notes:getWorkspaceMembers");
    this.body = new Body(workSpaceId);
  }

  public static class Body {
    /**
     * The workspace id goes under globalId, the same key the get-workspace and get-invites bodies
     * use.
     */
    private String globalId;

    public Body(String globalId) {
      super();
      this.globalId = globalId;
    }
  }
}
