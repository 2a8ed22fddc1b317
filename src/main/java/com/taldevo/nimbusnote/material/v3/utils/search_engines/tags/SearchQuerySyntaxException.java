package com.taldevo.nimbusnote.material.v3.utils.search_engines.tags;

/**
 * Checked exception used to reject null or blank tag search queries.
 */
class SearchQuerySyntaxException extends Exception {

    public SearchQuerySyntaxException(String message) {
        super(message);
    }
}
