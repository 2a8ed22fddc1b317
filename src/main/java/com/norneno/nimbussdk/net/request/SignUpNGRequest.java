/*
 * Carries the fields of a sign-up request; the constructor fills login, password, service and
 * languages and leaves firstname, lastname and username null.
 */
package com.norneno.nimbussdk.net.request;

public class SignUpNGRequest {
    public String login;
    public String password;
    public String firstname;
    public String lastname;
    public String service;
    public String username;
    private String[] languages;

    public SignUpNGRequest(String email, String password, String ngAccount, String language) {
        this.login = email;
        this.password = password;
        this.service = ngAccount;
        // The single language becomes a one-element array, so "en" gives ["en"].
        languages = new String[]{language};
    }
}
