/*
 * Builds the notes-get request that carries the caller's last update time and workspace id, with a
 * body asking for "structure" data and a fixed paging limit.
 */
package com.norneno.nimbussdk.net.request;

import com.norneno.nimbussdk.net.ApiConst;
import com.norneno.nimbussdk.net.common.Base_Request;
import com.norneno.nimbussdk.net.common.Base_Request_Body;

public class NotesTotalAmountRequest extends Base_Request {

    public RequestBody body;

    public NotesTotalAmountRequest(long last_update_time, String workSpaceId) {
        super(ApiConst.ACTION_NOTES_GET);
        // The body builds its own Limit in its constructor, so neither the body nor its limit is
        // left null.
        body = new RequestBody(last_update_time, workSpaceId);
    }

    public static class RequestBody extends Base_Request_Body {

        public String           returnData = "structure";
        public long             last_update_time;
        public Limit            limit;

        public RequestBody(long last_update_time, String workSpaceId) {
            super(workSpaceId);
            this.last_update_time = last_update_time;
            limit = new Limit();
        }

        public static class Limit {
            /**
             * The defaults start 0, amount 0 and order "id asc" are what gets sent, since nothing
             * here changes them.
             */
            public int      start = 0;
            public int      amount = 0;
            public String   order = "id asc";
        }
    }

}
