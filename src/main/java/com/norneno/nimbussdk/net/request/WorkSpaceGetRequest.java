/*
 * Builds the get-workspace request for one workspace id.
 */
package com.norneno.nimbussdk.net.request;

import com.norneno.nimbussdk.net.common.Base_Request;

public class WorkSpaceGetRequest extends Base_Request {

  private Body body;

  public WorkSpaceGetRequest(String workSpaceId) {
    super("notes:getWorkspace");
    body = new Body(workSpaceId);
  }

  /**
   * Unlike the delete body, this Body does not extend Base_Request_Body, so it carries only
   * globalId.
   */
  public static class Body {
    private String globalId;

    public Body(String workSpaceId) {
      super();
      globalId = workSpaceId;
    }
  }
}
