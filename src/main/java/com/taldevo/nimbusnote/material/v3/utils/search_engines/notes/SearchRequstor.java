/*
 * Stores the given Context; its private sendSearchQueryToServer returns null for every query.
 */
package com.taldevo.nimbusnote.material.v3.utils.search_engines.notes;

import android.content.Context;

class SearchRequstor {
	private Context context;
	
	SearchRequstor(Context context) {
		this.context = context;
	}
	
	private String sendSearchQueryToServer(String query) {
		return null;
	}
}
