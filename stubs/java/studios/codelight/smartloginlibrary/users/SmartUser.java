/*
 * Stand-in for SmartLogin (codelight.studios:android-smart-login) written for this build: Maven
 * Central does not serve it. A plain stand-in for a sign-in service: no Google or Facebook login
 * happens. A signed-in user.
 */
package studios.codelight.smartloginlibrary.users;

public class SmartUser {
}
