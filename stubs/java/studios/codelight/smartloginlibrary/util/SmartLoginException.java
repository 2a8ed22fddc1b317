/*
 * Stand-in for SmartLogin (codelight.studios:android-smart-login) written for this build: Maven
 * Central does not serve it. A plain stand-in for a sign-in service: no Google or Facebook login
 * happens. Why a login failed.
 */
package studios.codelight.smartloginlibrary.util;

import studios.codelight.smartloginlibrary.LoginType;

public class SmartLoginException extends Exception {

    private final LoginType loginType;

    public SmartLoginException(String message, LoginType loginType) {
        super(message);
        this.loginType = loginType;
    }

    public LoginType getLoginType() {
        return loginType;
    }
}
