package com.taldevo.nimbusnote.material.v4.ui.fragments.reminder.place;

import ablack13.blackhole_core.mvp.BaseView;

import com.taldevo.nimbusnote.material.v4.db.tables.ReminderObj;

import java.util.List;

public interface PlaceReminderView extends BaseView {
    /**
     * Called by the presenter from background threads as well as the main thread.
     */
    String getCurrentNoteId();

    void updateWithAnimMapView();

    void onReminderUpdated();

    void onReminderDeleted();

    void updateMapView();

    void onPlaceItemsLoaded(List<ReminderObj> items);
}
