package co.lorretia.core.application;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

/**
 * Base of the app's Application class: keeps the application context for code that has none of
 * its own (image loading, keyboard, permission checks, density).
 */
public class BaseBHApplication extends Application {

    private static Context baseBHContext;

    @Override
    public void onCreate() {
        baseBHContext = getApplicationContext();
        super.onCreate();
    }

    /**
     * The application context; null before the application has been created.
     */
    public static Context getBaseBHContext() {
        return baseBHContext;
    }

    public static Resources resources() {
        return baseBHContext != null ? baseBHContext.getResources() : Resources.getSystem();
    }
}
