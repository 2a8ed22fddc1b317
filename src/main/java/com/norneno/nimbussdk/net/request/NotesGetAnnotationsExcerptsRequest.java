/*
 * Builds the notes:getAnnotationsExcerpts request: one query run against the annotations of
 * several attachments, given as a list.
 */
package com.norneno.nimbussdk.net.request;

import com.norneno.nimbussdk.net.common.Base_Request;
import com.norneno.nimbussdk.net.common.Base_Request_Body;

import java.util.List;

public class NotesGetAnnotationsExcerptsRequest extends Base_Request {

    private RequestBody body;

    public NotesGetAnnotationsExcerptsRequest(String query, List<String> attachmentGlobalId){
        super("notes:getAnnotationsExcerpts");
        body = new RequestBody(query, attachmentGlobalId);
    }

    private static class RequestBody extends Base_Request_Body {

        private String query;
        private List<String> attachmentGlobalIds;

        /**
         * The list passed as attachmentGlobalId is stored in the plural field attachmentGlobalIds
         * as the same reference, without a copy.
         */
        public RequestBody(String query, List<String> attachmentGlobalIds) {
            this.query = query;
            this.attachmentGlobalIds = attachmentGlobalIds;
        }
    }
}
