/*
 * Reply to a key update that carries only an error code and a plain base body. getErrorKey yields
 * that body's error description, or null when there is no body.
 */
package com.norneno.nimbussdk.net.response;

import com.norneno.nimbussdk.net.common.Base_Response;
import com.norneno.nimbussdk.net.common.Base_Response_Body;

public class EncryptionKeysUpdateResponse extends Base_Response {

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
