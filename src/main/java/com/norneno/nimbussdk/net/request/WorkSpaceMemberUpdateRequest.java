/*
 * Builds the update-workspace-member request that gives one member a new role.
 */
package com.norneno.nimbussdk.net.request;

import com.norneno.nimbussdk.net.beans.enums.Role;
import com.norneno.nimbussdk.net.common.Base_Request;

public class WorkSpaceMemberUpdateRequest extends Base_Request {

  private Body body;

  public WorkSpaceMemberUpdateRequest(String memberID, Role role) {
    super("notes:updateWorkspaceMember");
    // The role enum becomes its string value here, so a null role fails at construction rather
    // than at sending.
    body = new Body(memberID, role.getVal());
  }

  class Body {
    private String memberId;
    private String role;

    public Body(String memberID, String role) {
      super();
      this.memberId = memberID;
      this.role = role;
    }
  }
}
