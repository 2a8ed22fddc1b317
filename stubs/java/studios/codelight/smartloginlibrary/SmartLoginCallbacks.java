/*
 * Stand-in for SmartLogin (codelight.studios:android-smart-login) written for this build: Maven
 * Central does not serve it. A plain stand-in for a sign-in service: no Google or Facebook login
 * happens. What a SmartLogin reports back to its caller.
 */
package studios.codelight.smartloginlibrary;

import studios.codelight.smartloginlibrary.users.SmartUser;
import studios.codelight.smartloginlibrary.util.SmartLoginException;

public interface SmartLoginCallbacks {

    void onLoginSuccess(SmartUser user);

    void onLoginFailure(SmartLoginException e);

    SmartUser doCustomLogin();

    SmartUser doCustomSignup();
}
