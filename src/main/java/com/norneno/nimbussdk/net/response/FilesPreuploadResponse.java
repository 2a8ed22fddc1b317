/*
 * Reply whose body holds a files object with a single string, file1, next to an error code.
 * getErrorKey returns the body's error description, or null when the body is missing.
 */
package com.norneno.nimbussdk.net.response;

import com.norneno.nimbussdk.net.common.Base_Response;
import com.norneno.nimbussdk.net.common.Base_Response_Body;

public class FilesPreuploadResponse extends Base_Response {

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

		public File files;

		public static class File {

			public String file1;
		}

	}

}
