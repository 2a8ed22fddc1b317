/*
 * Event carrying a search query string that is stored exactly as given, so it may be null or
 * empty.
 */
package com.taldevo.nimbusnote.material.v3.utils.eventbus;

@Deprecated
public class SearchBoxTextChangedEvent {
    private String searchQuery;

    public SearchBoxTextChangedEvent(String searchQuery){
        this.searchQuery = searchQuery;
    }

    public String getSearchQuery() {
        return searchQuery;
    }
}
