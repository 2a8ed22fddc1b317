/*
 * Holds the current tag query and runs it through a new SearchManager on each getSearchTags call.
 * setQuery must come first, since the query starts out null.
 */
package com.taldevo.nimbusnote.material.v3.utils.search_engines.tags;

import android.content.Context;

import com.taldevo.nimbusnote.utils.TagListItem;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

class SearchCore {

    private Context context;
    private String query;
    private SearchManager searchManager;

    public SearchCore(Context context) {
        this.context = context;
    }

    /**
     * Null or blank text throws and keeps the earlier query.
     */
    protected void setQuery(String query) throws SearchQuerySyntaxException {
        if (query == null || query.trim().equals("")) {
            throw new SearchQuerySyntaxException("Query can't be null or empty");
        }
        this.query = query;
    }

    /**
     * Returns null only when UnsupportedEncodingException reaches it.
     */
    protected ArrayList<TagListItem> getSearchTags() {
        searchManager = new SearchManager();
        ArrayList<TagListItem> searchResults = null;
        try {
            searchResults = searchManager.search(query);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return searchResults;
    }

}
