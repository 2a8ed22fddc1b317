/*
 * Builds the user-register request, packing the email, password, service and one language into a
 * nested body.
 */
package com.norneno.nimbussdk.net.request;

import android.text.TextUtils;

import com.norneno.nimbussdk.net.ApiConst;
import com.norneno.nimbussdk.net.common.Base_Request;

public class SignUpRequest extends Base_Request {

    public Body body;

    public SignUpRequest(String email, String password, String service, String language) {
        super(ApiConst.ACTION_USER_REGISTER);
        body = new Body(email, password, service, language);
    }

    public static class Body {
        public String       email;
        public String       password;
        public String       username;
        public String       service;
        private String[]     languages;

        public Body(String email, String password, String service, String language) {
            // A null or empty email is kept as it is, so toLowerCase is never called on null; any
            // other email is lower-cased, so "Mixed Case" becomes "mixed case".
            this.email = TextUtils.isEmpty(email) ? email :email.toLowerCase();
            this.password = password;
            this.service = service;
            // The single language goes into a one-element array.
            this.languages = new String[]{language};
        }
    }

}
