/*
 * Builds a notes get request with returnData all and last update time zero, narrowed to the given
 * global ids.
 */
package com.norneno.nimbussdk.net.request;

import com.norneno.nimbussdk.net.ApiConst;
import com.norneno.nimbussdk.net.common.Base_Request;
import com.norneno.nimbussdk.net.common.Base_Request_Body;

public class NotesGetAllRequest extends Base_Request {

    public RequestBody body;

    public NotesGetAllRequest(String global_id, String workSpaceId) {
        super(ApiConst.ACTION_NOTES_GET);
        body = new RequestBody(global_id, workSpaceId);
    }

    public static class RequestBody extends Base_Request_Body {

        public String returnData = "all";
        public long last_update_time = 0;
        public Limit limit;

        public RequestBody(String global_id, String workSpaceId) {
            super(workSpaceId);
            // The varargs Limit constructor wraps a single id into a one-element array, so
            // global_id is sent as an array even for one note.
            limit = new Limit(global_id);
        }

        /**
         * Sets no workspace id. A call with exactly two Strings binds to the constructor above
         * instead, since Java picks fixed arity before varargs, so two ids need an explicit array.
         */
        public RequestBody(String... global_ids) {
            limit = new Limit(global_ids);
        }

        public static class Limit {
            public String[] global_id;
            public Limit(String... global_ids) {
                global_id = global_ids;
            }
        }
    }
}
