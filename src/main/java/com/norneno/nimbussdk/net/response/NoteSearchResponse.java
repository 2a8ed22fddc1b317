/*
 * Holds the search answer, where each item pairs a matched attachment's annotation with the words
 * found in it. The error key is null when there is no body.
 */
package com.norneno.nimbussdk.net.response;

import com.norneno.nimbussdk.net.common.Base_Response;
import com.norneno.nimbussdk.net.common.Base_Response_Body;
import com.norneno.nimbussdk.net.response.entities.Annotation;

import java.util.List;

/**
 * Attachments of a note whose recognized text matches a query, with the words found.
 */
public class NoteSearchResponse extends Base_Response {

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
		 * May be null, and no getter here replaces it or an item's words with an empty list.
		 */
		public List<Item> items;

		public static class Item {
			public Annotation annotation;
			public List<String> words;
		}
	}
}
