/*
 * Reply to a sign-in that holds a session id, a token and account Info in its body, next to the
 * error code. getErrorKey returns the body's error description, or null when there is no body.
 */
package com.norneno.nimbussdk.net.response;

import com.norneno.nimbussdk.net.common.Base_Response;
import com.norneno.nimbussdk.net.common.Base_Response_Body;
import com.norneno.nimbussdk.net.response.entities.Info;

public class SignInResponse extends Base_Response {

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

		public String sessionid;
		public String token;
		public Info info;
	}
}
