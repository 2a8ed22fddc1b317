/*
 * Value holder that pairs a global id string with a latitude and a longitude, all set once in the
 * constructor and exposed only through getters.
 */
package com.taldevo.nimbusnote.material.v3.utils.reminders;

public class AddressNote {

    private String globalId;
    private double lat;
    private double lng;


    public AddressNote(String globalId, double lat, double lng) {
        this.globalId = globalId;
        this.lat = lat;
        this.lng = lng;
    }

    public String getGlobalId() {
        return globalId;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
