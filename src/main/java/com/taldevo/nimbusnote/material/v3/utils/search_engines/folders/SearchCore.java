/*
 * Holds a checked query for folder search and passes it to a newly created SearchManager. An
 * UnsupportedEncodingException becomes a null result, which FoldersSearch reports as cancelled.
 */
package com.taldevo.nimbusnote.material.v3.utils.search_engines.folders;

import android.content.Context;

import com.taldevo.nimbusnote.utils.list.GroupItem;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

class SearchCore {
	private Context context;
	private SearchManager searchManager;
	private String query;
	
	public SearchCore(Context context) {
		this.context = context;
	}
	
	
	/**
	 * Rejects null or whitespace-only input and keeps any earlier query in place.
	 */
	protected void setQuery(String query) throws SearchQuerySyntaxException {
		if (query==null || query.trim().equals("")) {
			throw new SearchQuerySyntaxException("Query can't be null or empty");
		}
		
		this.query = query;
	}
	
	
	protected ArrayList<GroupItem> getSearchNotes() {
		searchManager =  new SearchManager( );
		
		try {
			return searchManager.search(query);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return null;
	}

}
