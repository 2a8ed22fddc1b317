/*
 * Reply to a password reminder that holds just an error code and a base body. getErrorKey returns
 * the body's error description, or null when the body is missing.
 */
package com.norneno.nimbussdk.net.response;

import com.norneno.nimbussdk.net.common.Base_Response;
import com.norneno.nimbussdk.net.common.Base_Response_Body;

public class RemindPasswordResponse extends Base_Response {

	public int errorCode;
	public Base_Response_Body body;

	@Override
	public int getErrorCode() {
		return errorCode;
	}

	@Override
	public String getErrorKey() {
		return body != null ? body._errorDesc : null;
	}
}
