/*
 * Builds the request that fetches the annotation of one attachment, named by its global id.
 */
package com.norneno.nimbussdk.net.request;

import com.norneno.nimbussdk.net.ApiConst;
import com.norneno.nimbussdk.net.common.Base_Request;
import com.norneno.nimbussdk.net.common.Base_Request_Body;

public class NotesGetAnnotationRequest extends Base_Request {

    private RequestBody body;

    public NotesGetAnnotationRequest(String attachmentGlobalId) {
        super(ApiConst.ACTION_NOTES_GET_ANNOTATION);

        body = new RequestBody(attachmentGlobalId);
    }

    private static class RequestBody extends Base_Request_Body{

        private String attachmentGlobalId;

        /**
         * Only the attachment id is set; the implicit superclass constructor leaves the workspace
         * id out.
         */
        public RequestBody(String attachmentGlobalId) {
            this.attachmentGlobalId = attachmentGlobalId;
        }
    }
}
