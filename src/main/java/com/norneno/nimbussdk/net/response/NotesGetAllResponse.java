package com.norneno.nimbussdk.net.response;

import com.norneno.nimbussdk.net.common.Base_Response;
import com.norneno.nimbussdk.net.common.Base_Response_Body;
import com.norneno.nimbussdk.net.response.entities.SyncNoteDownloadEntity;

import java.util.List;

public class NotesGetAllResponse extends Base_Response {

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
		public List<SyncNoteDownloadEntity> notes;
		public Usage usage;

		/**
		 * A separate nested type, not the entities.Usage used elsewhere, so the two are not
		 * assignable to each other.
		 */
		public static class Usage {

			public long current;
			public long max;
		}
	}
}
