/*
 * Reply that carries an Annotation inside its body and a search attachment at the top level.
 * getErrorKey takes the error description from the body, or null when the body is missing.
 */
package com.norneno.nimbussdk.net.response;

import com.norneno.nimbussdk.net.common.Base_Response;
import com.norneno.nimbussdk.net.common.Base_Response_Body;
import com.norneno.nimbussdk.net.response.entities.Annotation;
import com.norneno.nimbussdk.net.response.entities.SearchItem;

public class NotesGetAnnotationResponse extends Base_Response {

	public int errorCode;
	public Body body;
	/**
	 * Sits on the response itself, beside the body rather than inside it.
	 */
	public SearchItem.Attachment attachment;

	@Override
	public int getErrorCode() {
		return errorCode;
	}

	@Override
	public String getErrorKey() {
		return body != null ? body._errorDesc : null;
	}

	public static class Body extends Base_Response_Body {

		public Annotation annotation;
	}
}
