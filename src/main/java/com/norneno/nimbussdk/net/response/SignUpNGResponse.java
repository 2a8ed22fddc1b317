/*
 * Response with an error code and a body holding a session id string and a numeric id.
 */
package com.norneno.nimbussdk.net.response;

import com.norneno.nimbussdk.net.common.Base_Response;

public class SignUpNGResponse extends Base_Response {

    public int errorCode;
    public Body body;

    @Override
    public int getErrorCode() {
        return errorCode;
    }

    public static class Body {
        public String sessionId;
        public int id;
    }
}
