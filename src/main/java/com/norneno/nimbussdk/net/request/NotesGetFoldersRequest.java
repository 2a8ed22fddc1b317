/*
 * Builds a notes get request for a workspace, limited to type folder and carrying the given last
 * update time.
 */
package com.norneno.nimbussdk.net.request;

import com.norneno.nimbussdk.net.ApiConst;
import com.norneno.nimbussdk.net.common.Base_Request;
import com.norneno.nimbussdk.net.common.Base_Request_Body;

public class NotesGetFoldersRequest extends Base_Request {

    public RequestBody body;

    public NotesGetFoldersRequest(long lastUpdateTime, String workSpaceId) {
        super(ApiConst.ACTION_NOTES_GET);
        body = new RequestBody(lastUpdateTime, workSpaceId);
    }

    public static class RequestBody extends Base_Request_Body{
        public long last_update_time;
        public Limit limit;

        public RequestBody(long lastUpdateTime, String workSpaceId) {
            super(workSpaceId);
            last_update_time = lastUpdateTime;
            // Limit holds only the fixed type folder, so neither paging nor ids narrow the
            // request.
            limit = new Limit();
        }

        public static class Limit{
            public String type = "folder";
        }
    }
}
