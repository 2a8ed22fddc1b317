/*
 * Contract between the place-notes fragment and its presenter: two result callbacks, plus getters
 * for the cluster items and coordinates that the presenter reads.
 */
package co.lorretia.note.fragment.place_notes;

import co.lorretia.core.mvp.BaseView;

import co.lorretia.note.adapter.beans.OrderedCollection;
import co.lorretia.note.db.tables.NoteObj;
import co.lorretia.note.utils.map.MapClusterItem;

import java.util.List;

public interface PlaceNotesView extends BaseView {

    void onPlaceAddressLoaded(String address);

    void onListDataLoaded(OrderedCollection<NoteObj> items);

    List<MapClusterItem> getMapClusterItems();

    double getLatitude();

    double getLongitude();

}
