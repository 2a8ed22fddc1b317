/*
 * Reply giving the total note count and the last update time in its body, with an error code.
 * getErrorKey returns the body's error description, or null when the body is absent.
 */
package com.norneno.nimbussdk.net.response;

import com.norneno.nimbussdk.net.common.Base_Response;
import com.norneno.nimbussdk.net.common.Base_Response_Body;

public class NotesTotalAmountResponse extends Base_Response {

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
		/**
		 * How much all of notes.
		 */
		public int totalAmount;
		public long last_update_time;
	}
}
