/*
 * Builds the notes-unshare request, whose body holds an array of global ids; one id or several can
 * be passed.
 */
package com.norneno.nimbussdk.net.request;

import com.norneno.nimbussdk.net.ApiConst;
import com.norneno.nimbussdk.net.common.Base_Request;
import com.norneno.nimbussdk.net.common.Base_Request_Body;

public class NotesUnShareRequest extends Base_Request {

    public RequestBody body;

    public NotesUnShareRequest(String[] global_ids) {
        super(ApiConst.ACTION_NOTES_UNSHARE);
        body = new RequestBody(global_ids);
    }

    public NotesUnShareRequest(String globalId) {
        super(ApiConst.ACTION_NOTES_UNSHARE);
        // A single id is wrapped in a one-element array, so both constructors yield the same body
        // shape.
        body = new RequestBody(new String[]{globalId});
    }

    static public class RequestBody extends Base_Request_Body {
        String[] global_id;
        public RequestBody(String[] global_ids) {
            global_id = global_ids;
        }
    }
}
