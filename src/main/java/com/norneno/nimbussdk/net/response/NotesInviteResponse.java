/*
 * Reply to an invitation, holding an invite id and a secret key in its body. getErrorKey reports
 * the body's error description, or null without a body.
 */
package com.norneno.nimbussdk.net.response;

import com.norneno.nimbussdk.net.common.Base_Response;
import com.norneno.nimbussdk.net.common.Base_Response_Body;

public class NotesInviteResponse extends Base_Response {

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

		public int invite_id;
		public String secret_key;
	}
}
