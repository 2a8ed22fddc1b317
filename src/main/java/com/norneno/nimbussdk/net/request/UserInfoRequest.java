/*
 * Builds the user-info request, whose body carries no fields of its own.
 */
package com.norneno.nimbussdk.net.request;

import com.norneno.nimbussdk.net.ApiConst;
import com.norneno.nimbussdk.net.common.Base_Request;
import com.norneno.nimbussdk.net.common.Base_Request_Body;

public class UserInfoRequest extends Base_Request {

    public RequestBody body;

    public UserInfoRequest() {
        super(ApiConst.ACTION_USER_INFO);
        body = new RequestBody();
    }

    public static class RequestBody extends Base_Request_Body {
        public RequestBody() {
            // Uses the base body's no-argument constructor, so no workspace id is passed.
            super();
        }
    }

}
