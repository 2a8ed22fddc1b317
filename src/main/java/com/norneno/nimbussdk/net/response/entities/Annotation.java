/*
 * Holds one text-recognition result for an attachment as Gson reads it: the plain text, per-word
 * polygons with x and y points, and grouped extracted entities, tied to a note and an attachment
 * by global ids.
 */
package com.norneno.nimbussdk.net.response.entities;

import com.google.gson.annotations.SerializedName;

public class Annotation{
    public String type;
    public Extractions extractions;
    public TextDetailedElement[] textDetailed;
    public String text;
    public String noteGlobalId;
    public String attachmentGlobalId;
    public String  label;
    public String locale;
    public static class Extractions{
        public String type;
        public EntityGroup[] entities;
        public static class EntityGroup{
            /**
             * Gson maps the JSON key "class" here, since class is a reserved word in Java.
             */
            @SerializedName("class")
            public String className;
            public EntityValue[] values;
            public static class EntityValue{
                public String text;
            }
        }
    }

    public static class TextDetailedElement{
        public static class Poly{
            public float x;
            public float y;
        }
        public String description;
        public Poly[] poly;
    }
}
