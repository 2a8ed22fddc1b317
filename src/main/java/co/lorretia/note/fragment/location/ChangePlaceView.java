package co.lorretia.note.fragment.location;

import co.lorretia.core.mvp.BaseView;
import co.lorretia.note.adapter.model.PlaceDrawerItem;

import java.util.Set;

/**
 * Callbacks the presenter uses. getCurrentNoteId names the note whose location is being edited.
 */
public interface ChangePlaceView extends BaseView {

    String getCurrentNoteId();

    void updateMapView();

    void updateWithAnimMapView();

    void onReminderUpdated();

    void onPlaceItemsLoaded(Set<PlaceDrawerItem> items);

    void onLocationDeleted();
}
