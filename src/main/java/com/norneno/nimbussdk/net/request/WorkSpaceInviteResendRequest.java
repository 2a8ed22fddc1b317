/*
 * Builds the resend-workspace-invite request for one invite, given by its numeric id.
 */
package com.norneno.nimbussdk.net.request;

import com.norneno.nimbussdk.net.common.Base_Request;

public class WorkSpaceInviteResendRequest extends Base_Request {

  private Body body;

  public WorkSpaceInviteResendRequest(int inviteId) {
    super("notes:resendWorkspaceInvite");
    this.body = new Body(inviteId);
  }

  class Body {
    /**
     * This is the only field, and it is sent under the name id.
     */
    private int id;

    public Body(int id) {
      super();
      this.id = id;
    }

  }
}
