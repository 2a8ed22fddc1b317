/*
 * Builds the delete-workspace-invite request, naming the invite by its numeric id.
 */
package com.norneno.nimbussdk.net.request;

import com.norneno.nimbussdk.net.common.Base_Request;

public class WorkSpaceInviteDeleteRequest extends Base_Request {

  private Body body;

  public WorkSpaceInviteDeleteRequest(int inviteID) {
    super("notes:deleteWorkspaceInvite");
    body = new Body(inviteID);
  }

  class Body {
    /**
     * Invites are addressed by an int id, not by a string id as workspaces and members are.
     */
    private int id;

    public Body(int inviteID) {
      super();
      this.id = inviteID;
    }
  }
}
