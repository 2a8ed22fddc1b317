/*
 * Builds the notes invite request that offers the given items to one email address.
 */
package com.norneno.nimbussdk.net.request;

import com.norneno.nimbussdk.net.ApiConst;
import com.norneno.nimbussdk.net.common.Base_Request;
import com.norneno.nimbussdk.net.common.Base_Request_Body;

public class NotesInviteRequest extends Base_Request {

    public RequestBody body;

    public NotesInviteRequest(String email, String[] items) {
        // Passes false, so __sendMail stays false through this constructor.
        this(email, items, false);
    }

    public NotesInviteRequest(String email, String[] items, boolean isTestRequest) {
        super(ApiConst.ACTION_NOTES_INVITE);
        body = new RequestBody(email, items, isTestRequest);
    }

    public static class RequestBody extends Base_Request_Body {
        public String email;
        public String[] items;
        public boolean __sendMail = false;


        public RequestBody(String email, String[] items, boolean isTestRequest) {
            this.email = email;
            this.items = items;
            // __sendMail takes the value of isTestRequest; the field default of false is replaced
            // here in every case.
            __sendMail = isTestRequest;
        }
    }

}
