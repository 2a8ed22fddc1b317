/*
 * Builds a notes get request for a workspace with ignoreNotes and getUserTags set to true and the
 * given last update time.
 */
package com.norneno.nimbussdk.net.request;

import com.norneno.nimbussdk.net.ApiConst;
import com.norneno.nimbussdk.net.common.Base_Request;
import com.norneno.nimbussdk.net.common.Base_Request_Body;

public class NotesGetTagsRequest extends Base_Request {

    public RequestBody body;

    public NotesGetTagsRequest(long lastUpdateTime, String workSpaceId) {
        super(ApiConst.ACTION_NOTES_GET);
        body = new RequestBody(lastUpdateTime, workSpaceId);
    }

    public static class RequestBody extends Base_Request_Body {
        /**
         * These fields are package-private, unlike the public fields of the sibling bodies, so
         * code outside this package cannot read them.
         */
        boolean ignoreNotes = true;
        boolean getUserTags = true;
        long last_update_time;

        public RequestBody(long last_update_time, String workSpaceId) {
            super(workSpaceId);
            this.last_update_time = last_update_time;
        }
    }
}
