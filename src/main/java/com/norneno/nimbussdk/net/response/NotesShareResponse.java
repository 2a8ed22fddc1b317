package com.norneno.nimbussdk.net.response;

import com.norneno.nimbussdk.net.common.Base_Response;

import java.util.Map;

/**
 * The body maps each shared note's global id to its share link.
 */
public class NotesShareResponse extends Base_Response {

	public int errorCode;
	public Map<String, String> body;

	@Override
	public int getErrorCode() {
		return errorCode;
	}

	@Override
	public String getErrorKey() {
		return body != null ? body.get("_errorDesc") : null;
	}
}
