/*
 * Models a place lookup response reduced to one coordinate pair, read as
 * result.geometry.location.lat and lng.
 */
package com.taldevo.nimbusnote.net.responsedata;

@SuppressWarnings("all") 
public class GetLocationPlaceAPIResponseData {
    public Result result;

    public static class Result {
        public Geometry geometry;

        public static class Geometry {
            public Location location;

            public static class Location {
                public double lat;
                public double lng;
            }
        }
    }
}
