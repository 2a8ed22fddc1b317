/*
 * Holds the reply that carries a list of encryption keys in its body, next to a top-level error
 * code. getErrorKey returns the body's error description, or null when no body arrived.
 */
package com.norneno.nimbussdk.net.response;

import com.norneno.nimbussdk.net.common.Base_Response;
import com.norneno.nimbussdk.net.common.Base_Response_Body;
import com.norneno.nimbussdk.net.response.entities.EncryptionKey;

import java.util.List;

public class EncryptionKeysGetResponse extends Base_Response {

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

		public List<EncryptionKey> keys;
	}

}
