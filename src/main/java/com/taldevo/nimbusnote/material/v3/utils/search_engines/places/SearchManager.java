/*
 * Forwards a place query to LocationReminderUtils.getPlacesByAddress and lets its
 * UnsupportedEncodingException propagate to SearchCore.
 */
package com.taldevo.nimbusnote.material.v3.utils.search_engines.places;

import co.lorretia.note.utils.reminders.LocationReminderUtils;
import co.lorretia.note.utils.reminders.LocationSearchItem;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

class SearchManager {

    public ArrayList<LocationSearchItem> search(String query) throws UnsupportedEncodingException {
        return LocationReminderUtils.getPlacesByAddress(query);
    }
}
