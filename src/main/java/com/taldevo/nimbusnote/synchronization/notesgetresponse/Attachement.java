/*
 * Holds one attachment of a note as Gson builds it from a notes response. Gson matches each JSON
 * key to the field with the same name, so the snake_case field names must stay as they are. The
 * getters and setters only read or write the fields.
 */
package com.taldevo.nimbusnote.synchronization.notesgetresponse;

public class Attachement {

    public String global_id;
    public long date_added;
    /**
     * In the sample response, this holds the URL of the stored file.
     */
    public String location;
    public String type;
    public int size;
    public String type_extra;
    public String mime;
    public String display_name;
    /**
     * Keys missing from the JSON keep their defaults of 0 or null; in the sample, in_list, mime
     * and display_name are all missing.
     */
    public int in_list;

    public String getGlobal_id() {
        return global_id;
    }

    public void setGlobal_id(String global_id) {
        this.global_id = global_id;
    }

    public long getDate_added() {
        return date_added;
    }

    public void setDate_added(long date_added) {
        this.date_added = date_added;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType_extra() {
        return type_extra;
    }

    public void setType_extra(String type_extra) {
        this.type_extra = type_extra;
    }

    public String getMime() {
        return mime;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }

    public int getIn_list() {
        return in_list;
    }

    public void setIn_list(int in_list) {
        this.in_list = in_list;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
