/*
 * Callback contract a places screen view implements to receive loaded map notes, a deleted note,
 * drawer place items and a workspace change.
 */
package co.lorretia.note.fragment.places;

import co.lorretia.core.mvp.BaseView;

import co.lorretia.note.adapter.model.PlaceDrawerItem;
import co.lorretia.note.utils.map.MapClusterItem;

import java.util.List;
import java.util.Set;

public interface PlacesView extends BaseView {

    void onNotesLoaded(List<MapClusterItem> items);

    void onNoteDeleted(MapClusterItem item);

    void onPlaceItemsLoaded(Set<PlaceDrawerItem> items);

    void onChangeWorkSpace();

}
