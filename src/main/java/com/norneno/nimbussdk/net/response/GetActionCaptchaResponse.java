/*
 * Response carrying an error code and a body that says whether a captcha is required, along with
 * its form HTML.
 */
package com.norneno.nimbussdk.net.response;

import com.norneno.nimbussdk.net.common.Base_Response;

public class GetActionCaptchaResponse extends Base_Response {

    public int errorCode;

    public Body body;

    @Override
    public int getErrorCode() {
        return errorCode;
    }

    public static class Body {
        public boolean required;
        public String  formHTML;

    }

}
