/*
 * Stand-in for SmartLogin (codelight.studios:android-smart-login) written for this build: Maven
 * Central does not serve it. A plain stand-in for a sign-in service: no Google or Facebook login
 * happens. Makes the login for a provider.
 */
package studios.codelight.smartloginlibrary;

public final class SmartLoginFactory {

    private SmartLoginFactory() {
    }

    public static SmartLogin build(LoginType loginType) {
        return loginType == null ? null : new SmartLogin(loginType);
    }
}
