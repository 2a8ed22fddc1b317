/*
 * Picks online or offline note search for a checked query and returns the resulting Cursor.
 */
package com.taldevo.nimbusnote.material.v3.utils.search_engines.notes;

import android.content.Context;
import android.database.Cursor;

import com.taldevo.nimbusnote.account.Account;
import com.taldevo.nimbusnote.synchronization.ConnectionChecker;

import java.io.UnsupportedEncodingException;

class SearchCore {
	private Context context;
	private SearchManagerAbstract searchManagerAbstract;
	private String query;
	
	public SearchCore(Context context) {
		this.context = context;
	}
	
	
	protected void setQuery(String query) throws SearchQuerySyntaxException {
		if (query==null || query.trim().equals("")) {
			throw new SearchQuerySyntaxException("Query can't be null or empty");
		}
		
		this.query = query;
	}
	
	private boolean isAvailableNetworkConnction() {
		 return ConnectionChecker.isConnected(context);
	}
	
	
	/**
	 * Online search is used only when ConnectionChecker reports a connection and the account name
	 * differs, ignoring case, from the offline account name; otherwise the local database is
	 * searched. A new manager is created on every call. An UnsupportedEncodingException gives
	 * null, which NotesSearch reports as cancelled.
	 */
	protected Cursor getSearchCursor() {
		if (isAvailableNetworkConnction() && !Account.UNIQUE_USER_NAME.equalsIgnoreCase(Account.OFFLINE_UNIQUE_USER_NAME)) {
			searchManagerAbstract = new OnlineSearchManager();
		} else {
			searchManagerAbstract = new OfflineSearchManager();
		}
		
		try {
			return searchManagerAbstract.search(context, query);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return null;
	}

}
