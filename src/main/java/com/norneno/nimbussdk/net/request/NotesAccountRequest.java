package com.norneno.nimbussdk.net.request;

import com.norneno.nimbussdk.net.ApiConst;
import com.norneno.nimbussdk.net.common.Base_Request;
import com.norneno.nimbussdk.net.common.Base_Request_Body;

public class NotesAccountRequest extends Base_Request {

    public NotesAccountRequest() {
        super(ApiConst.ACTION_NOTES_ACCOUNT);
    }

    /**
     * The account of that workspace (its address for sending notes in by mail).
     */
    public NotesAccountRequest(String workSpaceId) {
        this();
        body.workspaceId = workSpaceId;
    }

    public Body body = new Body();

    /**
     * Carries only the workspace id, when one is given.
     */
    public static class Body extends Base_Request_Body {

    }
}
