/*
 * Runs a note search on a new background thread and reports the outcome through listener
 * callbacks. Each startSearch call starts its own thread, and that thread does nothing if no
 * listener is set. The thread calls onSearchStart, checks the query, gets a Cursor from
 * SearchCore, and reports exactly one of received, empty or cancelled, followed by onSearchFinish.
 * Every callback runs on that background thread rather than the caller's, so a listener that
 * updates Android views has to post back to the main thread.
 */
package com.taldevo.nimbusnote.material.v3.utils.search_engines.notes;

import android.content.Context;
import android.database.Cursor;

import com.bvblogic.nimbusnote.R;

public class NotesSearch {
	private OnSearchResultListener onSearchResultListener;
	/**
	 * Written by each search thread, so searches that run at the same time share this single
	 * field.
	 */
	private Cursor searchCursor;
	private SearchCore searchCore;
	private Context context;
	

	public NotesSearch(Context context) {
		this.context = context;
		searchCore = new SearchCore(context);
	}

	public void startSearch(final String query) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					searchCursor = null;
					if (onSearchResultListener != null) {
						onSearchResultListener.onSearchStart();
						
						if (query==null || query.trim().equals("")) {
							throw new SearchQuerySyntaxException("Query can't be empty");
						}
						
						searchCore.setQuery(query);
						searchCursor = searchCore.getSearchCursor();
						
						if (searchCursor!=null) {
							// A Cursor with no rows is reported as empty. The cursor itself
							// reaches the listener only when it has at least one row.
							if (searchCursor.getCount()<=0) {
								onSearchResultListener.onSearchResultIsEmpty();
								onSearchResultListener.onSearchFinish();
							} else {
								onSearchResultListener.onSearchResultReceived(searchCursor);
								onSearchResultListener.onSearchFinish();
							}
						} else {
							onSearchResultListener.onSearchResultCancelled(context.getResources().getString(R.string.text_network_exception));
							onSearchResultListener.onSearchFinish();
						}
					}
				} catch (SearchQuerySyntaxException e) {
					onSearchResultListener.onSearchResultCancelled(e.getMessage());
					onSearchResultListener.onSearchFinish();
					e.printStackTrace();
				}
				
			}
		}).start();

	}

	public void setOnSearchResultListener(OnSearchResultListener onSearchResultListener) {
		this.onSearchResultListener = onSearchResultListener;
	}

	public interface OnSearchResultListener {
		public void onSearchStart();

		public void onSearchResultReceived(Cursor cursor);
		
		public void onSearchResultIsEmpty();
		
		public void onSearchResultCancelled(String message);
		
		public void onSearchFinish();
	}



}
