/*
 * Reply listing tag names together with the last synchronization time and usage. getTags hands
 * back the body's tag list, and getErrorKey returns its error description, or null when no body
 * came.
 */
package com.norneno.nimbussdk.net.response;

import com.norneno.nimbussdk.net.common.Base_Response;
import com.norneno.nimbussdk.net.common.Base_Response_Body;
import com.norneno.nimbussdk.net.response.entities.Usage;

import java.util.List;

public class NotesGetTagsResponse extends Base_Response {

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
	 * Returns the body's own list, so changes made to it show in the response.
	 */
	public List<String> getTags() {
		return body.tags;
	}

	public static class Body extends Base_Response_Body {

// The time, when tags were last synchronized
		public long last_update_time;
		public List<String> tags;
		public Usage usage;
	}
}
