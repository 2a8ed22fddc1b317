/*
 * Builds the update-workspace request that renames a workspace.
 */
package com.norneno.nimbussdk.net.request;

import com.norneno.nimbussdk.net.common.Base_Request;
import com.norneno.nimbussdk.net.common.Base_Request_Body;

public class WorkSpaceUpdateTitleRequest extends Base_Request {

  private Body body;

  public WorkSpaceUpdateTitleRequest(String workspaceID, String title) {
    super("notes:updateWorkspace");
    body = new Body(workspaceID, title);
  }

  public static class Body extends Base_Request_Body {
    private String globalId;
    private String title;

    public Body(String workspaceId, String title) {
      super();
      this.globalId = workspaceId;
      // The first character is upper-cased and the rest kept, so "team notes" becomes "Team
      // notes". The title must be non-null and at least one character long, or substring throws.
      this.title = title.substring(0,1).toUpperCase() + title.substring(1);
    }
  }
}
