package com.taldevo.nimbusnote.net.responsedata;

import java.util.ArrayList;

/**
 * Holds the place suggestions and the status string of a location search: predictions for an
 * autocomplete search, results for a nearby search; each is null if the response omits it.
 */
public class LocationSearchResponseData {
    public ArrayList<Prediction> predictions;
    public ArrayList<Result> results;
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

    public static class Result {
        public String name;
        public String vicinity;
        public String place_id;
    }
}
