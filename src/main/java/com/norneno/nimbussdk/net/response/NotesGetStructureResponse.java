package com.norneno.nimbussdk.net.response;

import com.norneno.nimbussdk.net.common.Base_Response;
import com.norneno.nimbussdk.net.common.Base_Response_Body;
import com.norneno.nimbussdk.net.response.entities.StructureNote;

import java.util.ArrayList;

public class NotesGetStructureResponse extends Base_Response {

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
// The time, when notes were last synchronized
		public long last_update_time;
		/**
		 * Typed as ArrayList rather than List.
		 */
		public ArrayList<StructureNote> notes;
		public Usage usage;

		/**
		 * Nested Usage with long current and max, separate from entities.Usage and from the one in
		 * NotesGetAllResponse.
		 */
		public static class Usage {

			public long current;
			public long max;
		}

	}
}
