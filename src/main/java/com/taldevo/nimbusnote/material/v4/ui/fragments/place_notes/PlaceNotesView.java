package com.taldevo.nimbusnote.material.v4.ui.fragments.place_notes;

import ablack13.blackhole_core.mvp.BaseView;

import com.taldevo.nimbusnote.material.v4.adapters.beans.OrderedCollection;
import com.taldevo.nimbusnote.material.v4.db.tables.NoteObj;
import com.taldevo.nimbusnote.material.v4.utils.map.MapClusterItem;

import java.util.List;

/**
 * Contract between the place notes fragment and its presenter. The getters return the items and
 * centre that the fragment took from its arguments.
 */
public interface PlaceNotesView extends BaseView {

    void onPlaceAddressLoaded(String address);

    void onListDataLoaded(OrderedCollection<NoteObj> items);

    List<MapClusterItem> getMapClusterItems();

    double getLatitude();

    double getLongitude();

}
