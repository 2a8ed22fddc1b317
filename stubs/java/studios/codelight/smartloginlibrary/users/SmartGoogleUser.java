/*
 * Stand-in for SmartLogin (codelight.studios:android-smart-login) written for this build: Maven
 * Central does not serve it. A plain stand-in for a sign-in service: no Google or Facebook login
 * happens. A user signed in with Google, with the ID token the app sends on to its own service.
 */
package studios.codelight.smartloginlibrary.users;

public class SmartGoogleUser extends SmartUser {

    private final String idToken;

    public SmartGoogleUser(String idToken) {
        this.idToken = idToken;
    }

    public String getIdToken() {
        return idToken;
    }
}
