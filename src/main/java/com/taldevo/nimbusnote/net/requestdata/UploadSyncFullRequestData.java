/*
 * Models the full upload's JSON as public fields named after the wire keys, filled one Note at a
 * time into body.store.notes. It shares the "notes:update" action and client tag with the fast
 * upload, but its Body carries only a store section and no removals, so deletions travel only in
 * the fast upload.
 */
package com.taldevo.nimbusnote.net.requestdata;

import java.util.ArrayList;
import java.util.List;

/**
 * The full upload of changed notes (one at a time): each note whole, with its tags, to-dos,
 * reminder and attachments.
 */
public class UploadSyncFullRequestData {

    /**
     * Both constants come from UploadSyncFastRequestData, so the two uploads name the same action
     * and differ only in their bodies.
     */
    public String action = UploadSyncFastRequestData.ACTION_NOTES_UPDATE;
    public String _client_software = UploadSyncFastRequestData.CLIENT_SOFTWARE;
    public Body body = new Body();

    public static class Body {
        public Store store = new Store();
    }

    public static class Store {
        public List<Note> notes = new ArrayList<>();
    }

    public static class Note {
        public String global_id;
        public String parent_id;
        public String index;
        public String type;
        public String title;
        public String text;
        public String text_short;
        public String location_lat;
        public String location_lng;
        public String role;
        public String url;
        public String date_added_user;
        public String date_updated_user;
        /**
         * The lists start empty so a caller can add tags, to-dos and attachments straight away;
         * reminder alone starts null.
         */
        public List<String> tags = new ArrayList<>();
        public List<Todo> todo = new ArrayList<>();
        public Reminder reminder;
        public List<Attachement> attachements = new ArrayList<>();
    }

    public static class Todo {
        public String global_id;
        public String label;
        public boolean checked;
        public String date;
    }

    public static class Reminder {
        public String date;
        public String lat;
        public String lng;
        public String priority;
        public String phone;
    }

    /**
     * location is the file's address on the server, when it has been uploaded.
     */
    public static class Attachement {
        public String global_id;
        public String location;
        public String type;
        public String type_extra;
        /**
         * size and in_list are ints, while the note's own dates and coordinates go as strings.
         */
        public int size;
        public String mime;
        public String display_name;
        public int in_list;
    }
}
