/*
 * Holds one place search result built by the lookup methods in LocationReminderUtils: an id, an
 * offer, a description and a place id, set once in the constructor and exposed only through
 * getters.
 */
package com.taldevo.nimbusnote.material.v3.utils.reminders;

import com.google.android.gms.location.places.AutocompletePrediction;

public class LocationSearchItem {
    /**
     * The search methods number items 1, 2, 3 in response order; 0 marks the "Not found" item.
     */
    private int id;
    private String offer;
    private String description;
    private String placeId;

    public LocationSearchItem(int id, String offer, String description, String placeId) {
        this.id = id;
        this.offer = offer;
        this.description = description;
        this.placeId = placeId;
    }

    public int getId() {
        return id;
    }

    public String getOffer() {
        return offer;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Empty for the "Not found" item, which getLocationByPlaceId then skips.
     */
    public String getPlaceId() {
        return placeId;
    }

    public static LocationSearchItem convertFromAutocompletePrediction(AutocompletePrediction autocompletePrediction) {
        LocationSearchItem locationSearchItem = new LocationSearchItem(0, "", "", "");

        return locationSearchItem;
    }
}
