package com.taldevo.nimbusnote.synchronization.notesgetresponse;

public class NoteStructure {

    private String global_id;
    private String parent_id;

    private String type;
    private String title;
    private String text_short;

    // dates
    private String date_added_user;
    private String date_updated_user;

    // url
    private String url;

    // tags
    private String[] tags;

    // todo
    private TodoStructure todo_count;


    /**
     * Package-private, so code outside this package cannot create instances, while Gson can still
     * build them by reflection.
     */
    NoteStructure(){}

    public String getGlobal_id() {
        return global_id;
    }

    public String getTitle() {
        return title;
    }

    public String getParent_id() {
        return parent_id;
    }

    public String getType() {
        return type;
    }

    public String getText_short() {
        return text_short;
    }

    public String[] getTags() {
        return tags;
    }

    public TodoStructure getTodo_count() {
        return todo_count;
    }

    public String getDate_updated_user() {
        return date_updated_user;
    }

    public String getDate_added_user() {
        return date_added_user;
    }

    public String getUrl() {
        return url;
    }
}
