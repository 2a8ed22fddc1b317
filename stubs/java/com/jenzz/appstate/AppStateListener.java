/*
 * Stand-in for AppState (com.jenzz.appstate:appstate) written for this build: Maven Central does
 * not serve it. Told when the app as a whole goes to the foreground or the background.
 */
package com.jenzz.appstate;

public interface AppStateListener {

    void onAppDidEnterForeground();

    void onAppDidEnterBackground();
}
