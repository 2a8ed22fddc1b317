/*
 * Callbacks the place presenter calls to redraw the map, deliver places, report a saved or deleted
 * location, and read the current note id.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.location;

import ablack13.blackhole_core.mvp.BaseView;

import com.taldevo.nimbusnote.material.v4.adapters.model.PlaceDrawerItem;

import java.util.Set;

public interface ChangePlaceView extends BaseView {
    void updateWithAnimMapView();

    void updateMapView();

    void onPlaceItemsLoaded(Set<PlaceDrawerItem> items);

    String getCurrentNoteId();

    void onReminderUpdated();

    void onLocationDeleted();
}
