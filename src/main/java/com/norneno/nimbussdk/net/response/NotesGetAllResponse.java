package com.norneno.nimbussdk.net.response;

import com.norneno.nimbussdk.net.common.Base_Response;
import com.norneno.nimbussdk.net.common.Base_Response_Body;
import com.norneno.nimbussdk.net.response.entities.FieldsUpdate;
import com.norneno.nimbussdk.net.response.entities.SyncNoteFullDownloadEntity;

import java.util.List;
import java.util.Map;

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
		public List<SyncNoteFullDownloadEntity> notes;
		/**
		 * When each field of each note last changed, by note global id; null when not sent.
		 */
		public Map<String, FieldsUpdate> updates;
		public Usage usage;

		public FieldsUpdate getUpdates(String noteGlobalId) {
			return updates == null ? null : updates.get(noteGlobalId);
		}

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
