/*
 * Builds the notes share request for one or more global ids; both constructors send no password
 * and leave recursive off.
 */
package com.norneno.nimbussdk.net.request;

import com.norneno.nimbussdk.net.ApiConst;
import com.norneno.nimbussdk.net.common.Base_Request;
import com.norneno.nimbussdk.net.common.Base_Request_Body;

public class NotesShareRequest extends Base_Request {

    public NotesShareRequest(String[] global_ids) {
        super(ApiConst.ACTION_NOTES_SHARE);
        body = new RequestBody(global_ids, null, false);
    }

    /**
     * Wraps the single id in a one-element array, so the body has the same shape as for several
     * ids.
     */
    public NotesShareRequest(String globalID) {
        super(ApiConst.ACTION_NOTES_SHARE);
        body = new RequestBody(new String[]{globalID}, null, false);
    }

    public RequestBody body;

    public static class RequestBody extends Base_Request_Body {
        public String[] global_id;
        public String password;
        /**
         * The initializer is replaced by the constructor argument, which both outer constructors
         * pass as false.
         */
        public boolean recursive = false;


        public RequestBody(String[] global_id, String password, boolean recursive) {
            this.global_id = global_id;
            this.password = password;
            this.recursive = recursive;
        }
    }
}
