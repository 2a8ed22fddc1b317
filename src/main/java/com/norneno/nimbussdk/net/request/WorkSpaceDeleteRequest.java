/*
 * Builds the delete-workspace request; the body names the workspace by its id.
 */
package com.norneno.nimbussdk.net.request;

import com.norneno.nimbussdk.net.common.Base_Request;
import com.norneno.nimbussdk.net.common.Base_Request_Body;

public class WorkSpaceDeleteRequest extends Base_Request {

  private Body body;

  public WorkSpaceDeleteRequest(String workspaceID) {
    super("notes:deleteWorkspace");
    this.body = new Body(workspaceID);
  }

  public static class Body extends Base_Request_Body {
    /**
     * The workspace id goes into globalId, the same key the get-workspace and get-members bodies
     * use.
     */
    private String globalId;

    public Body(String workspaceId) {
      super();
      this.globalId = workspaceId;
    }
  }
}
