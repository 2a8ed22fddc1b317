/*
 * Runs a tag search for a text query and reports the result through a listener. startSearch checks
 * the query, passes it to SearchCore, which reads matching tags from the database through
 * SearchManager, and turns the returned list into one outcome callback. Everything runs on the
 * caller's thread.
 */
package com.taldevo.nimbusnote.material.v3.utils.search_engines.tags;

import android.content.Context;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.utils.TagListItem;

import java.util.ArrayList;

public class TagsSearch {

    /**
     * Called in order: onSearchStart, then cancelled, empty or received, then onSearchFinish.
     */
    public interface OnSearchResultListener {
        void onSearchStart();
        void onSearchResultCancelled(String message);
        void onSearchResultIsEmpty();
        void onSearchResultReceived(ArrayList<TagListItem> tagListItems);
        void onSearchFinish();
    }

    private Context context;
    private SearchCore searchCore;
    private OnSearchResultListener onSearchResultListener;
    /**
     * Reset to null when each search starts, then set to the latest result.
     */
    private ArrayList<TagListItem> tags;

    public TagsSearch(Context context) {
        this.context = context;
        searchCore = new SearchCore(context);
    }

    /**
     * Without a listener the method returns silently and nothing is searched. A blank query such
     * as "" yields onSearchResultCancelled("Query can't be empty") and then onSearchFinish.
     */
    public void startSearch(String query) {
        try {
            tags = null;
            if (onSearchResultListener != null) {
                onSearchResultListener.onSearchStart();
                if (query == null || query.trim().equals("")) {
                    throw new SearchQuerySyntaxException("Query can't be empty");
                } else {
                    searchCore.setQuery(query);
                    tags = searchCore.getSearchTags();
                    // Null comes back only when SearchCore catches UnsupportedEncodingException,
                    // and it is shown with the text_network_exception string.
                    if (tags == null) {
                        onSearchResultListener.onSearchResultCancelled(context.getResources().getString(R.string.text_network_exception));
                        onSearchResultListener.onSearchFinish();
                    } else {
                        if (tags.size() <= 0) {
                            onSearchResultListener.onSearchResultIsEmpty();
                            onSearchResultListener.onSearchFinish();
                        } else {
                            onSearchResultListener.onSearchResultReceived(tags);
                            onSearchResultListener.onSearchFinish();
                        }
                    }
                }
            }
        } catch (SearchQuerySyntaxException e) {
            // Reachable only when a listener is set, since the throw is inside that check.
            onSearchResultListener.onSearchResultCancelled(e.getMessage());
            onSearchResultListener.onSearchFinish();
            e.printStackTrace();
        }
    }

    public void setOnSearchResultListener(OnSearchResultListener onSearchResultListener) {
        this.onSearchResultListener = onSearchResultListener;
    }
}
