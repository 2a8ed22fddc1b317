/*
 * Stand-in for AppState (com.jenzz.appstate:appstate) written for this build: Maven Central does
 * not serve it. Counts the app's started activities: the app enters the foreground when the first
 * one starts and the background when the last one stops, except while an activity is only being
 * recreated for a configuration change.
 */
package com.jenzz.appstate;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppStateMonitor {

    private final Application application;
    private final List<AppStateListener> listeners = new CopyOnWriteArrayList<>();
    private final Callbacks callbacks = new Callbacks();
    private boolean started;
    private int startedActivities;
    private boolean recreating;

    private AppStateMonitor(Application application) {
        this.application = application;
    }

    public static AppStateMonitor create(Application application) {
        return new AppStateMonitor(application);
    }

    public void addListener(AppStateListener listener) {
        listeners.add(listener);
    }

    /** Begins watching the app's activities; a second call does nothing. */
    public void start() {
        if (!started) {
            started = true;
            application.registerActivityLifecycleCallbacks(callbacks);
        }
    }

    private class Callbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityStarted(Activity activity) {
            startedActivities++;
            if (startedActivities == 1 && recreating) {
                recreating = false;
            } else if (startedActivities == 1) {
                for (AppStateListener listener : listeners) {
                    listener.onAppDidEnterForeground();
                }
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (startedActivities > 0) {
                startedActivities--;
            }
            if (startedActivities == 0 && activity.isChangingConfigurations()) {
                recreating = true;
            } else if (startedActivities == 0) {
                for (AppStateListener listener : listeners) {
                    listener.onAppDidEnterBackground();
                }
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
