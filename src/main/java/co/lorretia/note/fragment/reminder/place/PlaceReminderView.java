/*
 * Callbacks through which a presenter reads the current note id and tells the place-reminder
 * screen to redraw its map or show reminders.
 */
package co.lorretia.note.fragment.reminder.place;

import co.lorretia.core.mvp.BaseView;

import co.lorretia.note.db.tables.ReminderObj;

import java.util.List;

public interface PlaceReminderView extends BaseView {
    String getCurrentNoteId();

    void updateWithAnimMapView();

    void onReminderUpdated();

    void onReminderDeleted();

    void updateMapView();

    void onPlaceItemsLoaded(List<ReminderObj> items);
}
