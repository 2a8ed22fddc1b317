/*
 * Builds the sync-state request from a map of workspace id to a long value, turning each map entry
 * into a WorkSpaceState in the body's list.
 */
package com.norneno.nimbussdk.net.request;

import com.norneno.nimbussdk.net.common.Base_Request;
import com.norneno.nimbussdk.net.response.entities.WorkSpaceState;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WorkSpacesGetForSyncRequest extends Base_Request {

  private Body body;

  public WorkSpacesGetForSyncRequest(Map<String, Long> userWorkSpacesEntity) {
    super("notes:syncState");
    this.body = new Body();
    body.workspaces = new ArrayList<>();
    // The list follows the order of the map's key set, and each value is unboxed, so neither the
    // map nor any of its values may be null.
    for (String key : userWorkSpacesEntity.keySet()) {
      body.workspaces.add(new WorkSpaceState(key, userWorkSpacesEntity.get(key).longValue()));
    }
  }

  class Body {
    List<WorkSpaceState> workspaces;
  }

}
