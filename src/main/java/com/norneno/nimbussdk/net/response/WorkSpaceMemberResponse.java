/*
 * Carries the changed or removed member next to the error code. getErrorKey gives null when the
 * body is missing.
 */
package com.norneno.nimbussdk.net.response;

import com.norneno.nimbussdk.net.common.Base_Response;
import com.norneno.nimbussdk.net.common.Base_Response_Body;
import com.norneno.nimbussdk.net.response.entities.WorkSpaceMember;

/**
 * Answer to a member being changed or removed, with that member.
 */
public class WorkSpaceMemberResponse extends Base_Response {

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

	public static class Body extends Base_Response_Body {
		/**
		 * Read directly with no null guard, so it is null when the body has no member.
		 */
		public WorkSpaceMember member;
	}
}
