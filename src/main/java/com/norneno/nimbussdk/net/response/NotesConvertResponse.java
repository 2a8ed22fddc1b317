/*
 * Gives the conversion answer's error code and error key, and through getBody the ids of the notes
 * the service converted.
 */
package com.norneno.nimbussdk.net.response;

import com.norneno.nimbussdk.net.common.Base_Response;
import com.norneno.nimbussdk.net.common.Base_Response_Body;

/**
 * Answer to a note conversion, with the ids of the converted notes.
 */
public class NotesConvertResponse extends Base_Response {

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
	 * Null when the answer had no body. The array from getNotesGlobalIds is returned as held and
	 * may also be null.
	 */
	public Body getBody() {
		return body;
	}

	public static class Body extends Base_Response_Body {
		private String[] notesGlobalIds;

		public String[] getNotesGlobalIds() {
			return notesGlobalIds;
		}
	}
}
