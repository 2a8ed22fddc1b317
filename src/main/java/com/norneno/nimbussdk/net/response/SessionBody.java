package com.norneno.nimbussdk.net.response;

import com.google.gson.annotations.SerializedName;
import com.norneno.nimbussdk.net.common.Base_Response_Body;

/**
 * Body of a sign-in or sign-up answer: the new session.
 */
public class SessionBody extends Base_Response_Body {

	@SerializedName(value = "sessionId", alternate = {"sessionid"})
	private String sessionId;

	public String getSessionId() {
		return sessionId;
	}
}
