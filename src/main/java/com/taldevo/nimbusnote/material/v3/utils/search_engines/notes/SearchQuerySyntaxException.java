/*
 * Checked exception raised for a null or blank note search query.
 */
package com.taldevo.nimbusnote.material.v3.utils.search_engines.notes;

class SearchQuerySyntaxException extends Exception {
	
	public SearchQuerySyntaxException(String message) {
		super(message);
	}
}
