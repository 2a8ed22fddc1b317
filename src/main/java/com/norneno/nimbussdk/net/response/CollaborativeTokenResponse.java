/*
 * Reads the collaborative token answer. Errors come from errorCode and the body's _errorDesc, and
 * getTokens turns a missing body or a missing token list into an empty list.
 */
package com.norneno.nimbussdk.net.response;

import com.norneno.nimbussdk.net.common.Base_Response;
import com.norneno.nimbussdk.net.common.Base_Response_Body;
import com.norneno.nimbussdk.net.response.entities.CollaborateToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The tokens for editing a note together with others.
 */
public class CollaborativeTokenResponse extends Base_Response {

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
	 * When tokens exist, the body's own list is returned rather than a copy, so changing it
	 * changes the response.
	 */
	public List<CollaborateToken> getTokens() {
		return body == null || body.tokens == null ? new ArrayList<>() : body.tokens;
	}

	public static class Body extends Base_Response_Body {
		private List<CollaborateToken> tokens;
	}
}
