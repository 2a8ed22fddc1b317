/*
 * Reply listing workspaces in a private body. getWorkSpaces returns that list itself, and
 * getErrorKey returns the body's error description, or null when no body was parsed.
 */
package com.norneno.nimbussdk.net.response;

import com.norneno.nimbussdk.net.common.Base_Response;
import com.norneno.nimbussdk.net.common.Base_Response_Body;
import com.norneno.nimbussdk.net.response.entities.WorkSpace;

import java.util.List;

public class WorkSpacesResponse extends Base_Response {

	public int errorCode;
	private Body body;

	@Override
	public int getErrorCode() {
		return errorCode;
	}

	@Override
	public String getErrorKey() {
		return body != null ? body._errorDesc : null;
	}

	public List<WorkSpace> getWorkSpaces() {
		return body.workspaces;
	}

	public class Body extends Base_Response_Body {

		private List<WorkSpace> workspaces;
	}

}
