/*
 * Reply listing removed items, each with a type, a time and a global id, together with the last
 * synchronization time and usage figures. getErrorCode returns the top-level code, and getErrorKey
 * returns the body's error description, or null when no body was parsed.
 */
package com.norneno.nimbussdk.net.response;

import com.norneno.nimbussdk.net.common.Base_Response;
import com.norneno.nimbussdk.net.common.Base_Response_Body;
import com.norneno.nimbussdk.net.response.entities.Usage;

import java.util.List;

public class GetRemovedItemsResponse extends Base_Response {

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

// The time, when removed items were last synchronized
		public long last_update_time;
		public List<RemovedItem> removedItems;
		public Usage usage;

		public static class RemovedItem {

			public String type;
			public long time;
			public String global_id;
		}

	}
}
