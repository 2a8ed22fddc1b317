package com.taldevo.nimbusnote.material.v3.utils.eventbus;

/**
 * A place picked in the place search: its address and point, for the map screens to pin.
 */
public class AddPlacesLocationBySearchEvent {
    private String address;
    private double latitude;
    private double longitude;

    public AddPlacesLocationBySearchEvent(String address, double latitude, double longitude) {
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
