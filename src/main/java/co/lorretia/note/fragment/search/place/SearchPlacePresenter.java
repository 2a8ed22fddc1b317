/*
 * Declares the presenter operations for place search: running a text or voice query, exposing the
 * stored query, and resolving a chosen item to coordinates.
 */
package co.lorretia.note.fragment.search.place;

import android.content.Intent;

import co.lorretia.note.utils.reminders.LocationSearchItem;
import co.lorretia.note.fragment.BasePanelPresenter;

public abstract class SearchPlacePresenter extends BasePanelPresenter<SearchPlaceView> {
    abstract void returnLatLngByPlaceId(LocationSearchItem item);

    abstract void searchQuery(String queryStr);

    abstract String getSearchQuery();

    abstract void handleVoiceQueryResult(Intent data);
}
