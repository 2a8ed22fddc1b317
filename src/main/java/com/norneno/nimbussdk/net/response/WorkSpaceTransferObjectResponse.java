/*
 * Reply whose private body maps ids to new global ids. getNewWorkSpaceID reads one value from that
 * map, and getErrorCode returns the top-level code.
 */
package com.norneno.nimbussdk.net.response;

import com.norneno.nimbussdk.net.common.Base_Response;
import com.norneno.nimbussdk.net.common.Base_Response_Body;

import java.util.Map;

public class WorkSpaceTransferObjectResponse extends Base_Response {

	public int errorCode;
	private Body body;

	@Override
	public int getErrorCode() {
		return errorCode;
	}

	public String getNewWorkSpaceID() {
		// Returns the first value the map's iterator yields, so with several entries the map
		// decides which one comes first.
		return body.newGlobalId.values().iterator().next();
	}

	private class Body extends Base_Response_Body {

		private Map<String, String> newGlobalId;
	}

}
