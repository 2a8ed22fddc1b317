package com.norneno.nimbussdk.net.response;

import com.norneno.nimbussdk.net.common.Base_Response;
import com.norneno.nimbussdk.net.common.Base_Response_Body;
import java.util.Map;

/**
 * Answer to a note copy.
 */
public class NotesDuplicateResponse extends Base_Response {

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

	public Body getBody() {
		return body;
	}

	public static class Body extends Base_Response_Body {
		private Map<String, String> newGlobalId;

		/**
		 * The new note's id under the id of the folder it was copied into.
		 */
		public Map<String, String> getNewGlobalId() {
			return newGlobalId;
		}
	}
}
