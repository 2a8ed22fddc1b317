/*
 * Builds the accept-invite request from an invite id and the items named in that invite.
 */
package com.norneno.nimbussdk.net.request;

import com.norneno.nimbussdk.net.ApiConst;
import com.norneno.nimbussdk.net.common.Base_Request;

public class NotesAcceptInviteRequest extends Base_Request {

    /**
     * Called with no items, items is an empty array; an explicit null array is kept as null.
     */
    public NotesAcceptInviteRequest(int invite_id, String... items) {
        super(ApiConst.ACTION_NOTES_ACCEPT_INVITE);
        body = new Body(invite_id, items);
    }

    public Body body;

    public static class Body {
        public int invite_id;
        public String[] items;

        public Body(int invite_id, String... items) {
            this.invite_id = invite_id;
            this.items = items;
        }
    }
}
