/*
 * Runs a place lookup for a text query and reports the outcome through a listener. startSearch
 * checks the query, hands it to SearchCore, which passes it through SearchManager to
 * LocationReminderUtils, and then turns the returned list into one outcome callback. Results are
 * delivered on the calling thread, since nothing here switches threads.
 */
package com.taldevo.nimbusnote.material.v3.utils.search_engines.places;

import android.content.Context;

import com.bvblogic.nimbusnote.R;
import co.lorretia.note.utils.reminders.LocationSearchItem;

import java.util.ArrayList;

public class PlacesSearch {

    /**
     * Callbacks fire in order: onSearchStart, then one of cancelled, empty or received, then
     * onSearchFinish.
     */
    public interface OnSearchResultListener {
        void onSearchStart();
        void onSearchResultCancelled(String message);
        void onSearchResultIsEmpty();
        void onSearchResultReceived(ArrayList<LocationSearchItem> searchPlaceItems);
        void onSearchFinish();
    }

    private Context context;
    private SearchCore searchCore;
    private OnSearchResultListener onSearchResultListener;
    /**
     * Holds the last result list and is cleared to null at the start of every search.
     */
    private ArrayList<LocationSearchItem> places;

    public PlacesSearch(Context context) {
        this.context = context;
        searchCore = new SearchCore(context);
    }

    /**
     * Does nothing at all when no listener is set. With "  " the trimmed text is empty, so the
     * listener gets onSearchResultCancelled("Query can't be empty") and then onSearchFinish.
     */
    public void startSearch(String query) {
        try {
            places = null;
            if (onSearchResultListener != null) {
                onSearchResultListener.onSearchStart();
                if (query == null || query.trim().equals("")) {
                    throw new SearchQuerySyntaxException("Query can't be empty");
                } else {
                    searchCore.setQuery(query);
                    places = searchCore.getSearchPlaces();
                    // A null list, for example from SearchCore after an encoding error, is
                    // reported as a cancel with the text_network_exception string.
                    if (places == null) {
                        onSearchResultListener.onSearchResultCancelled(context.getResources().getString(R.string.text_network_exception));
                        onSearchResultListener.onSearchFinish();
                    } else {
                        // An empty list reports onSearchResultIsEmpty, while a list of three
                        // places goes to onSearchResultReceived as the same list object.
                        if (places.size() <= 0) {
                            onSearchResultListener.onSearchResultIsEmpty();
                            onSearchResultListener.onSearchFinish();
                        } else {
                            onSearchResultListener.onSearchResultReceived(places);
                            onSearchResultListener.onSearchFinish();
                        }
                    }
                }
            }
        } catch (SearchQuerySyntaxException e) {
            // Reached only with a non-null listener, because the throw sits inside the listener
            // check.
            onSearchResultListener.onSearchResultCancelled(e.getMessage());
            onSearchResultListener.onSearchFinish();
            e.printStackTrace();
        }
    }

    public void setOnSearchResultListener(OnSearchResultListener onSearchResultListener) {
        this.onSearchResultListener = onSearchResultListener;
    }
}
