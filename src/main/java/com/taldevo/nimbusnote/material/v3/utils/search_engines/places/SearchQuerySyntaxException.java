/*
 * Checked exception carrying the message shown when a query is rejected.
 */
package com.taldevo.nimbusnote.material.v3.utils.search_engines.places;

class SearchQuerySyntaxException extends Exception {

    public SearchQuerySyntaxException(String message) {
        super(message);
    }
}
