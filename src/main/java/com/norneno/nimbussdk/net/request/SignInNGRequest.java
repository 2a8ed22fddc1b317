/*
 * Holds the login and password for a sign-in request, set only by the constructor.
 */
package com.norneno.nimbussdk.net.request;

public class SignInNGRequest {
    private String login;
    private String password;

    public SignInNGRequest(String login, String password) {
        this.login = login;
        this.password = password;
    }
}
