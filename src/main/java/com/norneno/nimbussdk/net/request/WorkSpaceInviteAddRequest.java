/*
 * Builds the add-workspace-member request from a workspace id, a role and an email address.
 */
package com.norneno.nimbussdk.net.request;

import com.norneno.nimbussdk.net.beans.enums.Role;
import com.norneno.nimbussdk.net.common.Base_Request;

public class WorkSpaceInviteAddRequest extends Base_Request {

  private Body body;

  public WorkSpaceInviteAddRequest(String workSpaceID, Role role, String email) {
    super("notes:addWorkspaceMember");
    // The role is turned into its string value here, so role must not be null; the body then holds
    // only strings.
    this.body = new Body(workSpaceID, role.getVal(), email);
  }

  class Body {
    private String workspaceId;
    private String role;
    private String email;

    public Body(String workspaceId, String role, String email) {
      this.workspaceId = workspaceId;
      this.role = role;
      this.email = email;
    }
  }
}
