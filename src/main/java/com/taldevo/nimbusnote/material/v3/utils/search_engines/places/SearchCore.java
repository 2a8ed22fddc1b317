/*
 * Holds the current query and fetches places for it through a new SearchManager on each call.
 * setQuery must be called before getSearchPlaces, or a null query is passed on.
 */
package com.taldevo.nimbusnote.material.v3.utils.search_engines.places;

import android.content.Context;

import co.lorretia.note.utils.reminders.LocationSearchItem;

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
     * Rejects null or blank text and leaves the previous query unchanged.
     */
    protected void setQuery(String query) throws SearchQuerySyntaxException {
        if (query == null || query.trim().equals("")) {
            throw new SearchQuerySyntaxException("Query can't be null or empty");
        }
        this.query = query;
    }

    /**
     * Returns null instead of throwing when the lookup raises UnsupportedEncodingException.
     */
    protected ArrayList<LocationSearchItem> getSearchPlaces() {
        searchManager = new SearchManager();
        ArrayList<LocationSearchItem> searchResults = null;
        try {
            searchResults = searchManager.search(query);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return searchResults;
    }

}
