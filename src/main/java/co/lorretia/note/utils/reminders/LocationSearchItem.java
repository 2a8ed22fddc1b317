/*
 * Holds one place search row: a number, the short offer text, a longer description and the place
 * id that the details lookups take to find coordinates.
 */
package co.lorretia.note.utils.reminders;

import com.google.android.gms.location.places.AutocompletePrediction;

public class LocationSearchItem {
    /**
     * Numbered from 1 in search order; 0 marks the "Not found" row.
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

    public String getPlaceId() {
        return placeId;
    }

    public static LocationSearchItem convertFromAutocompletePrediction(AutocompletePrediction prediction){
        LocationSearchItem item = new LocationSearchItem(0,"","","");

        return item;
    }
}
