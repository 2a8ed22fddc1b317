/*
 * Carries the login and password for signing in, under the action name held in ApiConst. Both
 * values go into the Body exactly as passed, with no check or encoding here.
 */
package com.norneno.nimbussdk.net.request;

import com.norneno.nimbussdk.net.ApiConst;
import com.norneno.nimbussdk.net.common.Base_Request;

public class SignInRequest extends Base_Request {

    public Body body;

    public SignInRequest(String login, String password) {
        super(ApiConst.ACTION_USER_AUTH);
        body = new Body(login, password);
    }

    public static class Body {
        public String login;
        public String password;

        public Body(String login, String password) {
            this.login = login;
            this.password = password;
        }
    }
}
