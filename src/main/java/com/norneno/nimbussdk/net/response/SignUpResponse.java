/*
 * Reply to a sign-up with the same body shape as sign-in: a session id, a token and account Info.
 * getErrorCode gives the top-level code, and getErrorKey gives the body's description, or null.
 */
package com.norneno.nimbussdk.net.response;

import com.norneno.nimbussdk.net.common.Base_Response;
import com.norneno.nimbussdk.net.common.Base_Response_Body;
import com.norneno.nimbussdk.net.response.entities.Info;

public class SignUpResponse extends Base_Response {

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
