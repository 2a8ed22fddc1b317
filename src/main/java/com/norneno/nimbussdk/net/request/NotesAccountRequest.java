package com.norneno.nimbussdk.net.request;

import com.norneno.nimbussdk.net.ApiConst;
import com.norneno.nimbussdk.net.common.Base_Request;

public class NotesAccountRequest extends Base_Request {

    public NotesAccountRequest() {
        super(ApiConst.ACTION_NOTES_ACCOUNT);
    }

    public Body body = new Body();

    /**
     * An empty class, but the request still gets a non-null body object.
     */
    public static class Body{

    }
}
