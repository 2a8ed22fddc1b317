/*
 * Builds the notes:annotate request for one attachment, naming a temporary file and a role.
 */
package com.norneno.nimbussdk.net.request;

import com.norneno.nimbussdk.net.common.Base_Request;
import com.norneno.nimbussdk.net.common.Base_Request_Body;

public class NotesAnnotateRequest extends Base_Request {

    private RequestBody body;

    public NotesAnnotateRequest(String attachmentGlobalId, String fileTempName, String role){
        // The action name is a literal here, not an ApiConst constant.
        super("notes:annotate");
        body = new RequestBody(attachmentGlobalId, fileTempName, role);
    }

    private static class RequestBody extends Base_Request_Body {

        private String attachmentGlobalId;
        private String tempFileName;
        private String role;

        /**
         * The fileTempName argument lands in tempFileName; no workspace id is set.
         */
        public RequestBody(String attachmentGlobalId, String tempFileName, String role) {
            this.attachmentGlobalId = attachmentGlobalId;
            this.tempFileName = tempFileName;
            this.role = role;
        }
    }
}
