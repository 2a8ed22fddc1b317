/*
 * Stand-in for SmartLogin (codelight.studios:android-smart-login) written for this build: Maven
 * Central does not serve it. A plain stand-in for a sign-in service: no Google or Facebook login
 * happens. A user signed in with Facebook, with the access token the app sends on to its own
 * service.
 */
package studios.codelight.smartloginlibrary.users;

public class SmartFacebookUser extends SmartUser {

    private final AccessToken accessToken;

    public SmartFacebookUser(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    /** The Facebook access token of the user. */
    public static class AccessToken {

        private final String token;

        public AccessToken(String token) {
            this.token = token;
        }

        public String getToken() {
            return token;
        }
    }
}
