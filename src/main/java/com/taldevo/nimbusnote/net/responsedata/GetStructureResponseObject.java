package com.taldevo.nimbusnote.net.responsedata;

import com.taldevo.nimbusnote.net.IResponseObject;

import java.util.List;

/**
 * The answer to a structure request: the headers of the notes and folders changed since the last
 * update time, the items removed since then, and the new last update time.
 */
public class GetStructureResponseObject implements IResponseObject {

    public int errorCode;
    public Body body;

    @Override
    public int getErrorCode() {
        return errorCode;
    }

    public static class Body {
        public List<Note> notes;
        public List<RemovedItem> removedItems;
        public String last_update_time;

        /**
         * A note or folder header (type "note" or "folder").
         */
        public static class Note {
            public String global_id;
            public String parent_id;
            public String type;
            public String title;
            public String text_short;
            public String date_added_user;
            public String date_updated_user;
            public List<String> tags;
            public String url;
            public Todo todo_count;

            public static class Todo {
                public int unchecked;
            }
        }

        /**
         * type is "note" (a note or a folder) or "attachement"; time is when it was removed.
         */
        public static class RemovedItem {
            public String global_id;
            public long time;
            public String type;
        }
    }
}
