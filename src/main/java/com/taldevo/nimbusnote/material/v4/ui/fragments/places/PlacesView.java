package com.taldevo.nimbusnote.material.v4.ui.fragments.places;

import ablack13.blackhole_core.mvp.BaseView;

import com.taldevo.nimbusnote.material.v4.adapters.model.PlaceDrawerItem;
import com.taldevo.nimbusnote.material.v4.utils.map.MapClusterItem;

import java.util.List;
import java.util.Set;

/**
 * Callbacks for the places screen. Notes arrive as map cluster items, and places arrive as a set.
 */
public interface PlacesView extends BaseView {

    void onNotesLoaded(List<MapClusterItem> items);

    void onNoteDeleted(MapClusterItem item);

    void onPlaceItemsLoaded(Set<PlaceDrawerItem> items);

}
