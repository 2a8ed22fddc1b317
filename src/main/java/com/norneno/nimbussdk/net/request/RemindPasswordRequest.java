/*
 * Builds the remind-password request; the email sits directly on the request object rather than in
 * a nested body.
 */
package com.norneno.nimbussdk.net.request;

import com.norneno.nimbussdk.net.ApiConst;
import com.norneno.nimbussdk.net.common.Base_Request;

public class RemindPasswordRequest extends Base_Request {

    public String  email;

    public RemindPasswordRequest(String email) {
        super(ApiConst.ACTION_USER_REMIND_PASSWORD);
        this.email = email;
    }

}
