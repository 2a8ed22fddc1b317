/*
 * Builds a paged notes get request that asks for structure only, of type note, ordered by id
 * descending. Callers either give a workspace, last update time, start and amount, or build a
 * RequestBody themselves, such as the one-note form, and pass it in.
 */
package com.norneno.nimbussdk.net.request;

import com.norneno.nimbussdk.net.ApiConst;
import com.norneno.nimbussdk.net.common.Base_Request;
import com.norneno.nimbussdk.net.common.Base_Request_Body;

public class NotesGetStructureRequest extends Base_Request {

    public RequestBody body;

    public NotesGetStructureRequest(String workSpaceId, long last_update_time, int start, int amount) {
        super(ApiConst.ACTION_NOTES_GET);
        body = new RequestBody(workSpaceId, last_update_time, start, amount);
    }

    /**
     * Lets callers reuse a body made with either RequestBody constructor, including the one-note
     * form.
     */
    public NotesGetStructureRequest(RequestBody body) {
        super(ApiConst.ACTION_NOTES_GET);
        this.body = body;
    }

    public static class RequestBody extends Base_Request_Body {

        public String returnData = "structure";
        public long last_update_time;
        public Limit limit;


        public RequestBody(String workSpaceId, long last_update_time, int start, int amount) {
            super(workSpaceId);
            this.last_update_time = last_update_time;
            this.limit = new Limit(start, amount);
        }

        /**
         * The structure of one note, whenever it changed.
         */
        public RequestBody(String workSpaceId, String noteGlobalId) {
            // Example: this yields last_update_time 0, start 0 and amount 1, so the request covers
            // a single note; global_id is then set on the limit that call created.
            this(workSpaceId, 0, 0, 1);
            this.limit.global_id = noteGlobalId;
        }

        public static class Limit {
            public String order = "id desc";
            public String type = "note";
            public int start;
            public int amount;
            /**
             * Stays null unless the one-note constructor sets it.
             */
            public String global_id;

            public Limit(int start, int amount) {
                this.start = start;
                this.amount = amount;
            }
        }
    }
}
