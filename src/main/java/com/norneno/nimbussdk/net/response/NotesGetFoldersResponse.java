/*
 * Reply listing folders with a total count, the last synchronization time and usage figures.
 * getErrorKey returns the body's error description, or null when no body arrived.
 */
package com.norneno.nimbussdk.net.response;

import com.norneno.nimbussdk.net.common.Base_Response;
import com.norneno.nimbussdk.net.common.Base_Response_Body;
import com.norneno.nimbussdk.net.response.entities.SyncFolderEntity;
import com.norneno.nimbussdk.net.response.entities.Usage;

import java.util.List;

public class NotesGetFoldersResponse extends Base_Response {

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
// The time, when notebooks were last synchronized
		public long last_update_time;
		/**
		 * Holds folder entities, not notes, despite the field name.
		 */
		public List<SyncFolderEntity> notes;
		public Usage usage;
	}
}
