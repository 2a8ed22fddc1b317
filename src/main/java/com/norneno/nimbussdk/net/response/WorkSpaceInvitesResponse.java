package com.norneno.nimbussdk.net.response;

import com.norneno.nimbussdk.net.common.Base_Response;
import com.norneno.nimbussdk.net.common.Base_Response_Body;
import com.norneno.nimbussdk.net.response.entities.WorkSpaceInvite;

import java.util.ArrayList;
import java.util.List;

/**
 * The invites of a workspace.
 */
public class WorkSpaceInvitesResponse extends Base_Response {

	public int errorCode;
	public Body body;

	@Override
	public int getErrorCode() {
		return errorCode;
	}

	@Override
	public String getErrorKey() {
		return body != null ? body._errorDesc : null;
	}

	/**
	 * The invites of the workspace, used and pending; empty when there are none.
	 */
	public List<WorkSpaceInvite> getMembers() {
		return body == null || body.invites == null ? new ArrayList<>() : body.invites;
	}

	public static class Body extends Base_Response_Body {
		private List<WorkSpaceInvite> invites;
	}
}
