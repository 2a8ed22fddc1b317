/*
 * Builds the delete-workspace-member request for one member.
 */
package com.norneno.nimbussdk.net.request;

import com.norneno.nimbussdk.net.common.Base_Request;

public class WorkSpaceMemberDeleteRequest extends Base_Request {

  private Body body;

  public WorkSpaceMemberDeleteRequest(String memberID) {
    super("notes:deleteWorkspaceMember");
    body = new Body(memberID);
  }

  class Body {
    /**
     * Members are named by a string id, unlike invites, which use an int.
     */
    private String memberId;

    public Body(String memberID) {
      super();
      this.memberId = memberID;
    }
  }
}
