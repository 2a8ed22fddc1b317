package com.taldevo.nimbusnote.material.v4.ui.fragments.search.place;

import android.content.Intent;

import com.taldevo.nimbusnote.material.v3.utils.reminders.LocationSearchItem;
import com.taldevo.nimbusnote.material.v4.architecture.BasePanelPresenter;

/**
 * Contract for the place search presenter. searchQuery replaces any search still running, and
 * getSearchQuery returns the query the presenter last kept.
 */
public abstract class SearchPlacePresenter extends BasePanelPresenter<SearchPlaceView> {
    abstract void returnLatLngByPlaceId(LocationSearchItem item);

    abstract void searchQuery(String queryStr);

    abstract String getSearchQuery();

    abstract void handleVoiceQueryResult(Intent data);
}
