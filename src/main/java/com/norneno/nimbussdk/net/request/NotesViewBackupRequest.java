/*
 * Builds the notes view-backup request for one note, naming it by global id in the body.
 */
package com.norneno.nimbussdk.net.request;

import com.norneno.nimbussdk.net.ApiConst;
import com.norneno.nimbussdk.net.common.Base_Request;
import com.norneno.nimbussdk.net.common.Base_Request_Body;

public class NotesViewBackupRequest extends Base_Request {

    public RequestBody body;

    public NotesViewBackupRequest(String global_id) {
        super(ApiConst.ACTION_NOTES_VIEW_BACKUP);
        body = new RequestBody(global_id);
    }

    static public class RequestBody extends Base_Request_Body {

        /**
         * The body calls the base body's no-argument constructor implicitly, unlike the bodies
         * that take a workspace id.
         */
        public String   global_id;

        public RequestBody(String global_id) {
            this.global_id = global_id;
        }

    }

}
