/*
 * Reply holding one WorkSpace inside a private body, which getWorkSpace exposes. getErrorKey gives
 * the body's error description, or null without a body.
 */
package com.norneno.nimbussdk.net.response;

import com.norneno.nimbussdk.net.common.Base_Response;
import com.norneno.nimbussdk.net.common.Base_Response_Body;
import com.norneno.nimbussdk.net.response.entities.WorkSpace;

public class WorkSpaceResponse extends Base_Response {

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

	public WorkSpace getWorkSpace() {
		return body.workspace;
	}

	public class Body extends Base_Response_Body {

		private WorkSpace workspace;
	}

}
