/*
 * Builds the notes:getAnnotationExcerpt request, searching one attachment's annotation for the
 * given query text.
 */
package com.norneno.nimbussdk.net.request;

import com.norneno.nimbussdk.net.common.Base_Request;
import com.norneno.nimbussdk.net.common.Base_Request_Body;

public class NotesGetAnnotationExcerptRequest extends Base_Request {

    private RequestBody body;

    public NotesGetAnnotationExcerptRequest(String query, String attachmentGlobalId){
        // The action name is a literal string, not an ApiConst constant, and the body carries no
        // workspace id.
        super("notes:getAnnotationExcerpt");
        body = new RequestBody(query, attachmentGlobalId);
    }

    private static class RequestBody extends Base_Request_Body {

        private String query;
        private String attachmentGlobalId;

        public RequestBody(String query, String attachmentGlobalId) {
            this.query = query;
            this.attachmentGlobalId = attachmentGlobalId;
        }
    }
}
