/*
 * Builds the move-to-workspace request, which sends one note to another workspace and can also
 * drop it from its source.
 */
package com.norneno.nimbussdk.net.request;

import com.norneno.nimbussdk.net.common.Base_Request;
import com.norneno.nimbussdk.net.common.Base_Request_Body;

public class WorkSpaceTransferObjectRequest extends Base_Request {

  private Body body;

  public WorkSpaceTransferObjectRequest(String newWorkSpaceId, String noteId, boolean deleteAfterMove) {
    super("notes:moveToWorkspace");
    // Arguments are reordered here: the request takes the target workspace first, but Body takes
    // the note id first.
    body = new Body(noteId, newWorkSpaceId, deleteAfterMove);
  }

  public static class Body extends Base_Request_Body {
    private String globalId;
    private String toWorkspaceId;
    /**
     * Filled from deleteAfterMove; true asks for the note to be removed after the move.
     */
    private boolean remove;

    public Body(String globalId, String toWorkspaceId, boolean deleteAfterMove) {
      super();
      this.globalId = globalId;
      this.toWorkspaceId = toWorkspaceId;
      this.remove = deleteAfterMove;
    }
  }
}
