package com.norneno.nimbussdk.net.request;

import com.norneno.nimbussdk.net.common.Base_Request;

/**
 * Hands the workspace to one of its members. The action name is the service stand-in's own
 * (stubs/urls-lib/urls.properties, extra.action.workspace.transfer).
 */
public class WorkSpaceTransferRequest extends Base_Request {

  private Body body;

  public WorkSpaceTransferRequest(String workSpaceId, String memberID) {
    super("workspaces.transfer");
    body = new Body(workSpaceId, memberID);
  }

  class Body {
    private String globalId;
    private String memberId;

    public Body(String workSpaceId, String memberID) {
      super();
      this.globalId = workSpaceId;
      this.memberId = memberID;
    }
  }
}
