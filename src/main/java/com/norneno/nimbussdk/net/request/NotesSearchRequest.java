/*
 * Builds the notes search request from a query and a LOCATION whose string value is sent in the
 * body. The body turns on excerpts, matches and short annotations by default. The longer
 * constructor also sets a workspace id and a start-and-amount limit.
 */
package com.norneno.nimbussdk.net.request;

import com.norneno.nimbussdk.net.ApiConst;
import com.norneno.nimbussdk.net.common.Base_Request;
import com.norneno.nimbussdk.net.common.Base_Request_Body;

public class NotesSearchRequest extends Base_Request {

    /**
     * Each constant wraps the string copied into the body's location field, read through the
     * private value field.
     */
    public enum LOCATION {
        EVERYWHERE("everywhere"),
        MARKERS("markers");
        private String value;

        LOCATION(String value) {
            this.value = value;
        }
    }

    public RequestBody body;

    public NotesSearchRequest(String query, LOCATION location) {
        super(ApiConst.ACTION_NOTES_SEARCH);
        body = new RequestBody(query, location);
    }

    /**
     * The workspace id and limit are set after the body is built; a null limit leaves limit null,
     * as the short constructor does.
     */
    public NotesSearchRequest(String query, String workSpaceId, LOCATION location, RequestBody.Limit limit) {
        super(ApiConst.ACTION_NOTES_SEARCH);
        body = new RequestBody(query, location);
        body.workspaceId = workSpaceId;
        body.limit = limit;
    }

    public static class RequestBody extends Base_Request_Body {
        public Limit limit;
        public boolean buildExcerpts = true;
        public boolean getMatches = true;
        public boolean getShortAnnotations = true;
        public String query;
        public String location;

        public RequestBody(String query, LOCATION location) {
            this.query = query;
            // location must not be null, since reading its value would throw NullPointerException.
            this.location = location.value;
        }

        public static class Limit {
            public int start;
            public int amount;

            public Limit(int start, int amount) {
                this.start = start;
                this.amount = amount;
            }
        }
    }

}
