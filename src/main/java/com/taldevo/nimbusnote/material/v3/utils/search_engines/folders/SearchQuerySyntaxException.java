/*
 * Checked exception raised for a null or blank folder search query.
 */
package com.taldevo.nimbusnote.material.v3.utils.search_engines.folders;

class SearchQuerySyntaxException extends Exception {
	
	public SearchQuerySyntaxException(String message) {
		super(message);
	}
}
