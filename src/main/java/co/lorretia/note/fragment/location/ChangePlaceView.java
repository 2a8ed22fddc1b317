/*
 * Callbacks a change-place screen exposes to its presenter: it supplies the current note id,
 * refreshes its map with or without animation, and receives location-update, loaded-places and
 * deletion results.
 */
package co.lorretia.note.fragment.location;

import co.lorretia.core.mvp.BaseView;
import co.lorretia.note.adapter.model.PlaceDrawerItem;

import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public interface ChangePlaceView extends BaseView {

    String getCurrentNoteId();

    /**
     * The callback is a Kotlin no-argument function, so a Java lambda passed here must return
     * Unit.INSTANCE.
     */
    void updateMapView(Function0<Unit> callback);

    void updateWithAnimMapView();

    void onLocationUpdated();

    void onPlaceItemsLoaded(Set<PlaceDrawerItem> items);

    void onLocationDeleted();
}
