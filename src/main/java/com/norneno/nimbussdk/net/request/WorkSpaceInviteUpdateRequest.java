/*
 * Builds the update-workspace-invite request that sets a new role on one invite.
 */
package com.norneno.nimbussdk.net.request;

import com.norneno.nimbussdk.net.beans.enums.Role;
import com.norneno.nimbussdk.net.common.Base_Request;

public class WorkSpaceInviteUpdateRequest extends Base_Request {

  private Body body;

  public WorkSpaceInviteUpdateRequest(int inviteID, Role role) {
    super("notes:updateWorkspaceInvite");
    // role.getVal() runs here, so role must be non-null; the body keeps the role's string value
    // next to the invite id.
    body = new Body(inviteID, role.getVal());
  }

  class Body {
    private int id;
    private String role;

    public Body(int inviteID, String role) {
      super();
      id = inviteID;
      this.role = role;
    }
  }
}
