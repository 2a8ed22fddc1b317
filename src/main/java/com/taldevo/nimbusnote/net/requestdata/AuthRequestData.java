package com.taldevo.nimbusnote.net.requestdata;

import com.taldevo.nimbusnote.net.URClientHelper;

/**
 * The sign-in request: the account's email and password, written to JSON by the client.
 */
public class AuthRequestData {

    public String action = URClientHelper.ACTION_USER_AUTH;
    public String _client_software = UploadSyncFastRequestData.CLIENT_SOFTWARE;
    public Body body;

    public AuthRequestData(String email, String password) {
        body = new Body();
        body.email = email;
        body.password = password;
    }

    public static class Body {
        public String email;
        public String password;
    }
}
