/*
 * Builds the captcha request, whose body is fixed to the register action.
 */
package com.norneno.nimbussdk.net.request;

import com.norneno.nimbussdk.net.ApiConst;
import com.norneno.nimbussdk.net.common.Base_Request;

public class GetActionCaptchaRequest extends Base_Request {

    public GetActionCaptchaRequest() {
        super(ApiConst.ACTION_USER_GET_CAPTCHA);
    }

    public Body body = new Body();

    /**
     * Does not extend Base_Request_Body, so it carries no workspace id.
     */
    public static class Body{
        public String action = "register";
    }

}
