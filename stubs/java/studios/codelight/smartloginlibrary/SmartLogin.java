/*
 * Stand-in for SmartLogin (codelight.studios:android-smart-login) written for this build: Maven
 * Central does not serve it. A plain stand-in for a sign-in service: no Google or Facebook login
 * happens. login() answers at once through the config's callbacks: with the user set for its
 * provider by setSignedInUser (a test's way to stand for an account on the device), else with a
 * failure.
 */
package studios.codelight.smartloginlibrary;

import android.content.Context;
import android.content.Intent;

import java.util.EnumMap;
import java.util.Map;

import studios.codelight.smartloginlibrary.users.SmartUser;
import studios.codelight.smartloginlibrary.util.SmartLoginException;

public class SmartLogin {

    private static final Map<LoginType, SmartUser> SIGNED_IN = new EnumMap<>(LoginType.class);

    private final LoginType loginType;

    SmartLogin(LoginType loginType) {
        this.loginType = loginType;
    }

    /** Sets (or, with null, clears) the user that a login with this provider hands back. */
    public static synchronized void setSignedInUser(LoginType loginType, SmartUser user) {
        if (user == null) {
            SIGNED_IN.remove(loginType);
        } else {
            SIGNED_IN.put(loginType, user);
        }
    }

    private static synchronized SmartUser signedInUser(LoginType loginType) {
        return SIGNED_IN.get(loginType);
    }

    public void login(SmartLoginConfig config) {
        SmartLoginCallbacks callback = config.getCallback();
        if (callback == null) {
            return;
        }
        SmartUser user = signedInUser(loginType);
        if (user != null) {
            callback.onLoginSuccess(user);
        } else {
            callback.onLoginFailure(new SmartLoginException(
                    loginType + " sign-in is not available in this build", loginType));
        }
    }

    /** Ends the provider session; the stand-in keeps none, so there is nothing to end. */
    public void logout(Context context) {
    }

    /** No sign-in activity is ever started, so no result belongs to this login. */
    public void onActivityResult(int requestCode, int resultCode, Intent data, SmartLoginConfig config) {
    }
}
