/*
 * Builds the logout request, which carries only the action name and no body.
 */
package com.norneno.nimbussdk.net.request;

import com.norneno.nimbussdk.net.ApiConst;
import com.norneno.nimbussdk.net.common.Base_Request;

public class LogoutRequest extends Base_Request {

    public LogoutRequest() {
        super(ApiConst.ACTION_USER_LOGOUT);
    }
}
