/*
 * Builds the annotation search request, matching a query against the annotations of one note named
 * by its global id.
 */
package com.norneno.nimbussdk.net.request;

import com.norneno.nimbussdk.net.ApiConst;
import com.norneno.nimbussdk.net.common.Base_Request;
import com.norneno.nimbussdk.net.common.Base_Request_Body;

public class NotesSearchAnnotationsRequest extends Base_Request {


    private RequestBody body;

    public NotesSearchAnnotationsRequest(String query, String noteGlobalId) {
        super(ApiConst.ACTION_NOTES_SEARCH_ANNOTATIONS);

        body = new RequestBody(query, noteGlobalId);
    }

    private static class RequestBody extends Base_Request_Body{

        private String query;
        private String noteGlobalId;

        /**
         * No workspace id is set, since the implicit superclass constructor takes no arguments.
         */
        public RequestBody(String query, String noteGlobalId) {
            this.query = query;
            this.noteGlobalId = noteGlobalId;
        }
    }
}
