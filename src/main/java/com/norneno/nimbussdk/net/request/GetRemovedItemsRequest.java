/*
 * Builds a notes get request for a workspace that sets ignoreNotes and getRemovedInfo to true and
 * passes the last update time.
 */
package com.norneno.nimbussdk.net.request;

import com.norneno.nimbussdk.net.ApiConst;
import com.norneno.nimbussdk.net.common.Base_Request;
import com.norneno.nimbussdk.net.common.Base_Request_Body;

public class GetRemovedItemsRequest extends Base_Request {

    public RequestBody body;

    public GetRemovedItemsRequest(long lastUpdateTime, String workSpaceId) {
        super(ApiConst.ACTION_NOTES_GET);
        body = new RequestBody(lastUpdateTime, workSpaceId);
    }

    public static class RequestBody extends Base_Request_Body {
        public boolean ignoreNotes = true;
        public boolean getRemovedInfo = true;
        /**
         * Passed through from the constructor unchecked, so zero or negative values go out exactly
         * as given.
         */
        public long last_update_time;

        public RequestBody(long last_update_time, String workSpaceId) {
            super(workSpaceId);
            this.last_update_time = last_update_time;
        }
    }
}
