package com.taldevo.nimbusnote.net.responsedata;

import java.util.ArrayList;

/**
 * Holds the place suggestions and the status string of a location search; predictions is null if
 * the response omits it.
 */
public class LocationSearchResponseData {
    public ArrayList<Prediction> predictions;
    public String status;

    public static class Prediction {
        public String description;
        public String id;
        public String place_id;
        public ArrayList<Term> terms;

        public static class Term {
            public int offset;
            public String value;
        }
    }
}
