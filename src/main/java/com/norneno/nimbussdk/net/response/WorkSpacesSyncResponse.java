/*
 * Reply carrying workspace sync entries as an array in the body. getWorkSpaceSyncList turns the
 * array into a list, and getErrorKey reports the body's error description, or null without a body.
 */
package com.norneno.nimbussdk.net.response;

import com.norneno.nimbussdk.net.common.Base_Response;
import com.norneno.nimbussdk.net.common.Base_Response_Body;
import com.norneno.nimbussdk.net.response.entities.WorkSpaceSync;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WorkSpacesSyncResponse extends Base_Response {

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

	public List<WorkSpaceSync> getWorkSpaceSyncList() {
		if (body.workspaces != null) {
			// Returns a fixed-size view backed by the array, so adding to it throws; the empty
			// fallback is a new mutable ArrayList.
			return Arrays.asList(body.workspaces);
		} else {
			return new ArrayList<>();
		}
	}

	public class Body extends Base_Response_Body {

		private WorkSpaceSync[] workspaces;
	}
}
