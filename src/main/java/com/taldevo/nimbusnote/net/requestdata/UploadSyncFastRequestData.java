package com.taldevo.nimbusnote.net.requestdata;

import java.util.ArrayList;
import java.util.List;

/**
 * The fast upload: what was removed on this device (notes and folders, tags, attachments) and the
 * folder headers changed on it, in one request.
 */
public class UploadSyncFastRequestData {

    static final String ACTION_NOTES_UPDATE = "notes:update";
    static final String CLIENT_SOFTWARE = "android_notes";

    public String action = ACTION_NOTES_UPDATE;
    public String _client_software = CLIENT_SOFTWARE;
    public Body body = new Body();

    public static class Body {
        public Remove remove = new Remove();
        public Store store = new Store();
    }

    /**
     * Global ids of the removed notes and folders, titles of the removed tags, global ids of the
     * removed attachments.
     */
    public static class Remove {
        public List<String> notes = new ArrayList<>();
        public List<String> tags = new ArrayList<>();
        public List<String> attachements = new ArrayList<>();
    }

    public static class Store {
        public List<Note> notes = new ArrayList<>();
    }

    /**
     * A folder (or note) header: where it stands, its title and times.
     */
    public static class Note {
        public String global_id;
        public String parent_id;
        public String index;
        public String type;
        public String title;
        public String date_added_user;
        public String date_updated_user;
    }
}
