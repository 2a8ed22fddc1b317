/*
 * Stand-in for SmartLogin (codelight.studios:android-smart-login) written for this build: Maven
 * Central does not serve it. A plain stand-in for a sign-in service: no Google or Facebook login
 * happens. The sign-in providers the app asks for.
 */
package studios.codelight.smartloginlibrary;

public enum LoginType {
    Facebook,
    Google
}
