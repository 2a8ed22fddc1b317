/*
 * Builds a notes get request that asks for the structure of one note by global id, with a last
 * update time of zero.
 */
package com.norneno.nimbussdk.net.request;

import com.norneno.nimbussdk.net.ApiConst;
import com.norneno.nimbussdk.net.common.Base_Request;
import com.norneno.nimbussdk.net.common.Base_Request_Body;

public class NoteIsExistOnServerRequest extends Base_Request{

    /**
     * Package-private, like the body fields below.
     */
    RequestBody body;


    public NoteIsExistOnServerRequest(String noteGlobalId) {
        super(ApiConst.ACTION_NOTES_GET);
        body = new RequestBody(noteGlobalId);
    }

    public static class RequestBody extends Base_Request_Body{
        String returnData = "structure";
        long last_update_time = 0;
        Limit limit;

        /**
         * No workspace id is set, because the implicit superclass constructor takes no arguments;
         * the id goes inside Limit as a single string.
         */
        public RequestBody(String noteGlobalId) {
            limit = new Limit(noteGlobalId);
        }

        public static class Limit{
            String global_id;

            public Limit(String global_id) {
                this.global_id = global_id;
            }
        }
    }

}
