/*
 * Reply to a note update that holds per-note modification times, saved attachment details, usage
 * and the ids of attachments that were not found. Unlike most of these responses, it also exposes
 * the body's error detail through getErrorDetail. The body and its nested classes are non-static
 * inner classes whose private fields nothing here assigns; they are read only through getters.
 */
package com.norneno.nimbussdk.net.response;

import com.norneno.nimbussdk.net.common.Base_Response;
import com.norneno.nimbussdk.net.common.Base_Response_Body;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class NotesUpdateResponse extends Base_Response {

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

	@Override
	public String getErrorDetail() {
		return body != null ? body._errorDetail : null;
	}

	/**
	 * Passes the body's map through unchanged.
	 */
	public Map<String, Body.SavedAttachment> getSavedAttachments() {
		return body.getSavedAttachments();
	}

	/**
	 * Global ids of the attachments the service could not find (error -23); empty when none.
	 */
	public List<String> getNotFoundedAttachments() {
		return body == null || body.notFoundedAttachments == null ? new ArrayList<>() : body.notFoundedAttachments;
	}

	public class Body extends Base_Response_Body {

		private long last_update_time;
		/**
		 * Here be an array of notes UUID mapped with unixtime of their modifications time
		 */
		private Map<String, Long> date_updated;
		/**
		 * Saved attachments information
		 */
		private Map<String, SavedAttachment> savedAttachments;
		private Usage usage;
		private List<String> notFoundedAttachments;

		public Map<String, SavedAttachment> getSavedAttachments() {
			return savedAttachments;
		}

		/**
		 * Takes the newest modification time, starting from 0; for example, {a:100, b:250} gives
		 * 250. With no entries, it falls back to the current time in seconds, the Date
		 * milliseconds divided by 1000.
		 */
		public long getLastUpdateTime() {
			if (date_updated.size() > 0) {
				long result = 0;
				for (long time : date_updated.values()) {
					result = Math.max(time, result);
				}
				return result;
			} else {
				return new Date().getTime() / 1000;
			}
		}

		public class SavedAttachment {

			private long date_updated;
			private String file_uuid;
			private String location;

			public long getDateUpdated() {
				return date_updated;
			}

			public String getFileUuid() {
				return file_uuid;
			}

			public String getLocation() {
				return location;
			}
		}

		public class Usage {

			public long current;
			public long max;
		}
	}
}
