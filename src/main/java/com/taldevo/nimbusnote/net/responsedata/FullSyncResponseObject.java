package com.taldevo.nimbusnote.net.responsedata;

import com.taldevo.nimbusnote.net.IResponseObject;

import java.util.List;

/**
 * The answer to a request for whole notes: each note with its text, to-dos, reminder and
 * attachments.
 */
public class FullSyncResponseObject implements IResponseObject {

    public int errorCode;
    public Body body;

    @Override
    public int getErrorCode() {
        return errorCode;
    }

    public static class Body {
        public List<Note> notes;

        public static class Note {
            public String global_id;
            public String parent_id;
            public String index;
            public String type;
            public String title;
            public String text;
            public String location_lat;
            public String location_lng;
            public String role;
            public String date_added_user;
            public String date_updated_user;
            public List<String> tags;
            public List<Todo> todo;
            public Reminder reminder;
            public String url;
            public List<Attachement> attachements;

            public static class Todo {
                public String global_id;
                public String label;
                public boolean checked;
            }

            public static class Reminder {
                public String date;
                public String lat;
                public String lng;
                public String priority;
            }

            /**
             * location is the file's address on the server; in_list 0 marks an attachment shown in
             * the note's text rather than in its list.
             */
            public static class Attachement {
                public String global_id;
                public String location;
                public String type;
                public String type_extra;
                public int size;
                public String mime;
                public String display_name;
                public int in_list;
            }
        }
    }
}
