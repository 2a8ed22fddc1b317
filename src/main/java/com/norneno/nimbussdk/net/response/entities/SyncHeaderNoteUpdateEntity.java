/*
 * Partial note update carrying only placement, color, dates, tags and favorite, with no title or
 * text.
 */
package com.norneno.nimbussdk.net.response.entities;

import java.util.List;

public class SyncHeaderNoteUpdateEntity implements AbstractNote {
    public String global_id;
    public String parent_id;
    public String root_parent_id;
    public String color;
    public long date_added_user;
    public long date_updated_user;
    public List<String> tags;
    public int favorite;
}
