/*
 * Runs a folder search on the caller's thread and reports the outcome through listener callbacks.
 * startSearch does nothing unless a listener is set. It then calls onSearchStart, checks the
 * query, hands it to SearchCore and reports exactly one of received, empty or cancelled, followed
 * by onSearchFinish. A null list from SearchCore is reported as cancelled, with the network-error
 * text from resources.
 */
package com.taldevo.nimbusnote.material.v3.utils.search_engines.folders;

import android.content.Context;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.utils.list.GroupItem;

import java.util.ArrayList;

public class FoldersSearch {
	private OnSearchResultListener onSearchResultListener;
	private ArrayList<GroupItem> folders;
	private SearchCore searchCore;
	private Context context;
	

	public FoldersSearch(Context context) {
		this.context = context;
		searchCore = new SearchCore(context);
	}

	public void startSearch(String query) {
		try {
			// Cleared first so that a rejected or skipped search does not leave the previous
			// result in folders.
			folders = null;
			if (onSearchResultListener != null) {
				onSearchResultListener.onSearchStart();
				
				// Whitespace-only queries are rejected here, so the listener sees onSearchStart,
				// then onSearchResultCancelled with the exception message, then onSearchFinish.
				if (query==null || query.trim().equals("")) {
					throw new SearchQuerySyntaxException("Query can't be empty");
				}
				
				searchCore.setQuery(query);
				folders = searchCore.getSearchNotes();
				
				if (folders!=null) {
					if (folders.size()<=0) {
						onSearchResultListener.onSearchResultIsEmpty();
						onSearchResultListener.onSearchFinish();
					} else {
						onSearchResultListener.onSearchResultReceived(folders);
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

	public void setOnSearchResultListener(OnSearchResultListener onSearchResultListener) {
		this.onSearchResultListener = onSearchResultListener;
	}

	public interface OnSearchResultListener {
		public void onSearchStart();

		public void onSearchResultReceived(ArrayList<GroupItem> folders);
		
		public void onSearchResultIsEmpty();
		
		public void onSearchResultCancelled(String message);
		
		public void onSearchFinish();
	}



}
