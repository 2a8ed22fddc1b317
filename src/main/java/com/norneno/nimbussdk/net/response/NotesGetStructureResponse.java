/*
 * Reply describing note structure: a total count, the last synchronization time, note entries,
 * per-note field update times and usage. Body's getters turn a missing list or map into a fresh
 * empty one, so callers can iterate without null checks. getUpdate looks up one note through
 * getUpdates.
 */
package com.norneno.nimbussdk.net.response;

import com.norneno.nimbussdk.net.common.Base_Response;
import com.norneno.nimbussdk.net.common.Base_Response_Body;
import com.norneno.nimbussdk.net.response.entities.FieldsUpdate;
import com.norneno.nimbussdk.net.response.entities.SyncNoteDownloadEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
		public ArrayList<SyncNoteDownloadEntity> notes;
		/**
		 * When each field of each note last changed, by note global id.
		 */
		public Map<String, FieldsUpdate> updates;
		public Usage usage;

		/**
		 * When no notes arrived, returns a new empty list that is not stored, so adding to it
		 * leaves the body unchanged.
		 */
		public List<SyncNoteDownloadEntity> getNotes() {
			return notes == null ? new ArrayList<>() : notes;
		}

		public Map<String, FieldsUpdate> getUpdates() {
			return updates == null ? new HashMap<>() : updates;
		}

		/**
		 * With no updates map, any id yields null instead of failing; for example, getUpdate("x")
		 * gives null.
		 */
		public FieldsUpdate getUpdate(String noteGlobalId) {
			return getUpdates().get(noteGlobalId);
		}

		public static class Usage {

			public long current;
			public long max;
		}

	}
}
